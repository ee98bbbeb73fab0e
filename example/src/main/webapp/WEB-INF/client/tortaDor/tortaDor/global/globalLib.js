/*
 * tortaDor example client framework: the global library. The $-names are filled in by
 * GlobalLibDeployer from the filter's init parameters.
 */
var tortaDorGlobalLibrary = {
	contextRoot : "$ContextRootPath",
	frameName : "$LibFrameName",
	mainFrameName : "$MainFrameName",
	mainPagePath : "$MainPagePath",
	directPageAccess : $DirectPageAccess
};
