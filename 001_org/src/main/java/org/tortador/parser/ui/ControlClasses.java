/*
 * Holds small value types for tag parsers. Version and PageObject only wrap strings. Code pairs a
 * text with a Position. Position has exactly three instances, and getPosition finds them from a
 * name given in any letter case.
 */
package org.tortador.parser.ui;

public class ControlClasses {
    
    /**
     * The private constructor means the class is never instantiated and only groups the nested
     * types.
     */
    private ControlClasses(){
    }
    
    public static class Version {

        private String version;

        public Version(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }


    public static class PageObject {

        private String page;

        private String src;

        public PageObject(String page, String src) {
            this.page = page;
            this.src = src;
        }

        public String getPage() {
            return page;
        }

        public String getSrc() {
            return src;
        }
    }

    public static class Code {
        private Position position;

        private String data;

        public Code() {
            // Code built without a position goes in the body.
            position = Position.BODY;
        }

        /**
         * Unlike setPosition, this constructor stores a null position as given.
         */
        public Code(Position pos) {
            this.position = pos;
        }

        public Code(Position pos, String data) {
            this.position = pos;
            this.data = data;
        }

        public Position getPosition() {
            return position;
        }

        public void setPosition(Position position) {
            // A null argument is ignored, so the previous position stays.
            if (position != null) {
                this.position = position;
            }
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    public static class Position {
        public static final String beforeScript = "before";
        public static final String afterScript = "after";
        public static final String body = "body";
        /**
         * The constructor is private, so these three constants are the only instances, and equals
         * compares only the int code.
         */
        public static final Position BEFORE_SCRIPT = new Position(0);
        public static final Position AFTER_SCRIPT = new Position(1);
        public static final Position BODY = new Position(2);
        private final int pos;

        private Position(int type){
            this.pos = type;
        }


        /**
         * Depends only on pos, matching equals.
         */
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + pos;
            return result;
        }


        /**
         * The input is lowercased before matching, so "AFTER" returns AFTER_SCRIPT; null or any
         * other name returns null, not a default.
         */
        public static Position getPosition(String str) {
            if (str == null) {
                return null;
            }
            String posStr = str.toLowerCase();

            if (posStr.equals(beforeScript)) {
                return BEFORE_SCRIPT;
            }
            else if (posStr.equals(afterScript)) {
                return AFTER_SCRIPT;
            }
            else if (posStr.equals(body)) {
                return BODY;
            }
            return null;
        }


        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Position other = (Position) obj;
            if (pos != other.pos) {
                return false;
            }
            return true;
        }
    }
}
