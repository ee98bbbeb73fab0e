/*
 * tortaDor example client framework: the names the client info script refers to.
 */
tortaDor.form = tortaDor.form || {};

tortaDor.form.CanvasType = {
	XHTML : "XHTML"
};

tortaDor.form.ModelType = {
	XHTML : "XHTML",
	XFORMS : "XFORMS",
	JRE : "JRE"
};

tortaDor.form.pages = {};

tortaDor.form.register = function(pageId, page) {
	tortaDor.form.pages[pageId] = page;
	tortaDor.log("page registered : " + pageId);
};
