/*
 * Repository description: a type name and a factory for its message store.
 */
package org.tortador.parser.multilingual;

public interface RepositoryInfo {

    public String getType();

    public MessageData createMessageData();
}
