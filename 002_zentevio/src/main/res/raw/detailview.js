<script type="text/javascript">
(function () {
	// Each picture reports its attributes (name=value, comma separated) to Android.imgClick.
	var imgs = document.getElementById('divContainer').getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) {
		imgs[i].onclick = function () {
			var ps = [];
			for (var j = 0; j < this.attributes.length; j++) {
				ps.push(this.attributes[j].name + '=' + this.attributes[j].value);
			}
			Android.imgClick(ps.join(','));
		};
		imgs[i].onload = function () {
			Android.notifyHeight(document.getElementById('divContainer').offsetHeight);
		};
	}
	window.onload = function () {
		Android.notifyHeight(document.getElementById('divContainer').offsetHeight);
	};
	Android.ready();
})();
</script>
