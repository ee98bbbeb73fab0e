/*
 * Default repository choice: reports type DEFAULT and creates a DefaultMessageData, which still
 * needs init.
 */
package org.tortador.parser.multilingual;

public class DefaultRepositoryInfo implements RepositoryInfo {
	
	public DefaultRepositoryInfo() {
		
	}
	
	public String getType() {
		return ConstOfMultilingual.REPOSITORY_DEFAULT;
	}

	public MessageData createMessageData() {
		return new DefaultMessageData();
	}
}
