/**
 * remote.xrf page logic
 */
var remote = function() {
	// extends tortaDor.form.Page Object
	tortaDor.form.Page.call(this);

	this.onRemoteClick = function(e) {
		this.remoteClicked = true;
	};
};
