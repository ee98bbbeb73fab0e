package org.tortador.parser.multilingual;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for message repositories: holds the per-locale UI message map and turns script messages
 * into one JavaScript file per locale.
 */
public abstract class AbstMessageData implements MessageData {
  /**
   * Matches a lone backslash not already preceded by a backslash and not starting \n, \r, \t or
   * \". The match needs one char before it, which addBackSlash supplies at index 0.
   */
  protected static Pattern backSlashPattern = Pattern
      .compile("[^\\\\][\\\\][^nrt\"]"); // 문자열에 \가 있는지 확인하기 위한 패턴
  /**
   * Matches a quote not already preceded by a backslash; the pattern needs a preceding char,
   * which addBackSlash supplies at index 0.
   */
  protected static Pattern quotationPattern = Pattern
      .compile("[^\\\\][\"]"); // 문자열에 "가 있는지 확인하기 위한 패턴

  protected ConfigData configData;
  protected Map uiMessageMap;
  protected long lastModifiedTime;

  public static String parseFormMessage(String message) {
    StringBuffer rtnBuffer = new StringBuffer();
    rtnBuffer.append(" = function(");
    List parameterList = new ArrayList();
    StringBuffer functionBody = new StringBuffer();
    functionBody.append("return \"");
    StringBuffer temp = new StringBuffer();
    char c;
    char tempChar;
    int i = 0, j = 0, maxParameter = 0;
    for (i = 0; i < message.length(); ++i) {
      c = message.charAt(i);
      // A trailing @ with nothing after it is copied through as a plain character.
      if (c == ConstOfMultilingual.MESSAGE_FORMAT_PREFIX
          && i + 1 < message.length()) {
        tempChar = message.charAt(++i);
        if (tempChar == ConstOfMultilingual.MESSAGE_FORMAT_PREFIX) {
          functionBody.append(ConstOfMultilingual.MESSAGE_FORMAT_PREFIX);
          functionBody.append(ConstOfMultilingual.MESSAGE_FORMAT_PREFIX);
        } else {
          temp = new StringBuffer();
          // Collects the run of digits after @; on exit j is the index just past the last digit.
          for (j = i; Character.isDigit(tempChar); ++j) {
            temp.append(tempChar);
            // Stops reading at the end of the string; j still moves one past the last digit so the
            // --i below lands on it.
            if (j + 1 >= message.length()) {
              // parameter number ends the message
              ++j;
              break;
            }
            tempChar = message.charAt(j + 1);
          }
          i = j;
          // An @ followed by a non-digit produces nothing, and that following character is re-read
          // on the next pass.
          if (temp.length() > 0) {
            String parameterName = new StringBuffer().append("param").append(
                temp.toString()).toString();
            // A parameter used twice, as in "@1 @1", is declared only once.
            if (!parameterList.contains(parameterName)) {
              parameterList.add(parameterName);
              maxParameter = Math.max(maxParameter, Integer.parseInt(temp.toString()));
            }
            functionBody.append("\" + ");
            functionBody.append(parameterName);
            functionBody.append(" + \"");
          }
          // Steps back one because the for loop's ++i would otherwise skip the character after the
          // digits.
          --i;
        }
      } else {
        functionBody.append(c);
      }
    }
    functionBody.append("\"; ");
    StringBuffer tempBuffer = new StringBuffer();
    j = 1;
    // The signature names param1..paramN up to the highest number used, so "@3" alone declares
    // param1, param2 and param3 and the body's param3 is the third argument.
    for (i = 0; i < maxParameter; ++i) {
      tempBuffer.append(new StringBuffer().append("param").append(j++).toString());
      if (i + 1 < maxParameter) {
        tempBuffer.append(", ");
      }
    }
    rtnBuffer.append(tempBuffer.toString());
    rtnBuffer.append(") { ");
    rtnBuffer.append(" ");
    rtnBuffer.append(functionBody.toString());
    rtnBuffer.append("}; ");
    return rtnBuffer.toString();
  }

  public static String escapeSpecialUIChar(String message) {
    String s = new StringBuffer(message).toString();
    // Quotes are escaped before backslashes; the backslash pattern skips \" so the backslashes
    // added here are not doubled.
    s = addBackSlash(quotationPattern, s);
    s = addBackSlash(backSlashPattern, s);
    return s;
  }

  public static String escapeSpecialMessageChar(String message) {
    String s = new StringBuffer(message).toString();
    s = addBackSlash(quotationPattern, s);
    s = addBackSlash(backSlashPattern, s);
    return s;
  }

  /**
   * Inserts a backslash after the first char of each match, because the match starts at the
   * preceding guard char. The text is read with a space before it, so index 0 has a guard, and
   * each search starts at the last char of the match before, so that char can guard the next
   * candidate, as in "a""b".
   */
  protected static String addBackSlash(Pattern p, String s) {
    s = " " + s;
    Matcher m = p.matcher(s);
    int i;
    StringBuffer sBuffer = new StringBuffer();
    i = 0;
    int prevEndIndex = 0;
    while (m.find(Math.max(prevEndIndex - 1, 0))) {
      i = m.start();
      sBuffer.append(s.substring(prevEndIndex, i + 1));
      sBuffer.append("\\");
      prevEndIndex = m.end();
      sBuffer.append(s.substring(i + 1, prevEndIndex));
    }
    sBuffer.append(s.substring(prevEndIndex));
    s = sBuffer.substring(1);
    return s;
  }

  /**
   * Writes one script file per locale; declaredJsonName is reset per locale so each file declares
   * its own namespace objects.
   */
  protected void makeScriptMessageFiles(Map scriptMessageMap) throws Exception {
    Iterator iter = scriptMessageMap.keySet().iterator();
    StringBuffer scriptMessage = null;
    String locale = null;
    Map localeMap = null;
    List declaredJsonName = null;
    while (iter.hasNext()) {
      scriptMessage = new StringBuffer();
      declaredJsonName = new ArrayList();
      locale = (String) iter.next();
      localeMap = (Map) scriptMessageMap.get(locale);
      printMessage(scriptMessage, localeMap, declaredJsonName);
      createScriptFile(scriptMessage.toString(), locale);
    }
  }

  /**
   * Writes to a temp file and then moves it over the target, so a reader does not see a partly
   * written file; a failed move throws and leaves the target as it was.
   */
  protected void createScriptFile(String script, String locale)
      throws IOException {
    String path = configData.getOutputDir();
    String fileName = new StringBuffer().append(
        ConstOfMultilingual.SCRIPTMESSAGE_FILE_NAME).append("_").append(locale).append(
        ".js").toString();
    String tempFileName = new StringBuffer()
        .append(ConstOfMultilingual.SCRIPTMESSAGE_FILE_NAME).append("_temp_")
        .append(locale).append(".js").toString();
    new File(path).mkdirs();
    File file = new File(path, tempFileName);
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    try {
      fos = new FileOutputStream(file);
      osw = new OutputStreamWriter(fos, ConstOfMultilingual.SCRIPTMESSAGE_ENCODING);
      osw.write(script);
      // Closed here so the rename sees a flushed file; the finally block closes again, which has
      // no effect on streams that are already closed.
      osw.close();
      fos.close();
      File target = new File(path, fileName);
      Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      if (osw != null) {
        osw.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  /**
   * Each entry is emitted as key followed by the stored text, so each value must already begin
   * with its assignment, for example the " = function(...)" form.
   */
  protected void printMessage(StringBuffer script, Map localeMap,
      List declaredJsonName) {

    String keyValue = null;
    String message = null;
    Iterator iter = localeMap.keySet().iterator();
    while (iter.hasNext()) {
      keyValue = (String) iter.next();
      message = (String) localeMap.get(keyValue);
      declareJson(script, keyValue, declaredJsonName);
      script.append(keyValue);
      script.append(message);
      script.append("\n");
    }
  }

  /**
   * Declares every parent namespace of a dotted key before it is used. Example: "NLS.a.b" emits
   * "NLS = {};" and "NLS.a = {};" once per file; a key without a dot declares nothing.
   */
  protected void declareJson(StringBuffer script, String keyValue,
      List declaredJsonName) {
    String keyValTokens[] = keyValue.split("[.]");
    int length = keyValTokens.length - 1;
    String json = null;
    for (int i = 0; i < length; ++i) {
      if (i == 0) {
        json = keyValTokens[i];
      } else {
        json = new StringBuffer().append(json).append(".").append(
            keyValTokens[i]).toString();
      }
      if (!declaredJsonName.contains(json)) {
        script.append(json);
        script.append(" = {};\n");
        declaredJsonName.add(json);
      }
    }
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setConfigData(ConfigData config) {
    configData = config;

  }

  public UiMessage getUiMessage(String locale) {
    return (UiMessage) uiMessageMap.get(locale);
  }
}
