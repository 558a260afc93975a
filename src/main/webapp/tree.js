/* menuwrite(): draws the folder tree that tool.util.tree.AbstractFolderTree.getTreeContent() declares:
   menu = ["level+text|url", ...] (text already HTML-escaped), menutarget, menuclass, menuindent,
   menuplusimg, menuminusimg, menublankimg, menuexpand, menucollapse. Clicking a folder's image folds it. */
function menuwrite() {
	var here = document.currentScript, root = document.createElement("div"), parents = [root];
	root.className = menuclass;
	for (var i = 0; i < menu.length; i++) {
		var e = menu[i], p = e.indexOf("+"), bar = e.lastIndexOf("|");
		var level = parseInt(e, 10), text = e.substring(p + 1, bar), url = e.substring(bar + 1);
		var folder = i + 1 < menu.length && parseInt(menu[i + 1], 10) > level;
		var row = document.createElement("div"), img = document.createElement("img");
		var a = document.createElement(url ? "a" : "span");
		row.style.paddingLeft = (level * menuindent) + "px";
		img.src = folder ? menuminusimg : menublankimg;
		img.title = folder ? menucollapse : "";
		if (url) { a.href = url; a.target = menutarget; }
		a.innerHTML = " " + text;
		row.appendChild(img);
		row.appendChild(a);
		parents[level].appendChild(row);
		if (folder) {
			parents[level + 1] = document.createElement("div");
			parents[level].appendChild(parents[level + 1]);
			img.onclick = menufold(img, parents[level + 1]);
		}
	}
	here.parentNode.insertBefore(root, here);
}

function menufold(img, box) {
	return function() {
		var open = box.style.display != "none";
		box.style.display = open ? "none" : "";
		img.src = open ? menuplusimg : menuminusimg;
		img.title = open ? menuexpand : menucollapse;
	};
}
