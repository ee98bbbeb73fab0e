package org.tortador.parser.deploy.template;

/**
 * The page sections XHTMLTemplateWriter writes, in this order: init, include, script, closeHeader,
 * body, close. Each may hold {key} placeholders filled by MessageFormat.
 */
public interface Template {

	/**
	 * Each getter gives one section's text; pages write them in the order declared here.
	 */
	public String getInit();

	public String getInclude();

	public String getScript();

	public String getCloseHeader();

	public String getBody();

	public String getClose();
}
