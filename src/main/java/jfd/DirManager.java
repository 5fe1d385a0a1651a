/*
 * Keeps the state of one directory listing shown as a grid: the current directory, its entries
 * with directories ahead of files, a name-to-File map, the selection, and a cursor held as page,
 * row and column. setCurrentPath and refreshPage rebuild the list through setDirData, which puts
 * the cursor back on the first cell. calcPageSize must then run with the screen size before
 * getPage, getIndex or any move, because those divide or multiply by pageNum and pageCol. Every
 * cursor move goes through setPosition, which clamps an index and splits it into page, selY and
 * selX. Sort order and sort key are static, so every instance shares them.
 */
package jfd;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TreeSet;

final class DirManager {

	/**
	 * Labels indexed by sortMode; SORTTYPE below is indexed the same way by sortType.
	 */
	static String[] SORTMODE = { "asc", "dsc" };
	static int sortMode = 0; // asc:0 dsc:1
	static String[] SORTTYPE = { "name", "time", "size" };
	static int sortType = 0; // name:0 time:1 size:2

	/**
	 * sortMode is read on each comparison, so a change only takes effect in sets built afterwards,
	 * which setDirData does on every refresh.
	 */
	static final Comparator<File> nameCompare = new Comparator<File>() {
		@Override
		public int compare(File o1, File o2) {
			if (sortMode == 0) {
				return o1.getName().compareTo(o2.getName());
			} else {
				return o1.getName().compareTo(o2.getName()) * -1;
			}
		}
	};
	static final Comparator<File> timeCompare = new Comparator<File>() {
		@Override
		public int compare(File o1, File o2) {
			int r = Long.compare(o1.lastModified(), o2.lastModified());
			// 同じ値の項目が TreeSet から消えないよう名前で比較する
			if (r == 0) {
				r = o1.getName().compareTo(o2.getName());
			}
			if (sortMode == 0) {
				return r;
			}
			// Descending also reverses the name tie-break, so entries with equal times run from Z
			// to A.
			return r * -1;
		}
	};
	static final Comparator<File> sizeCompare = new Comparator<File>() {
		@Override
		public int compare(File o1, File o2) {
			int r = Long.compare(o1.length(), o2.length());
			// 同じ値の項目が TreeSet から消えないよう名前で比較する
			if (r == 0) {
				r = o1.getName().compareTo(o2.getName());
			}
			if (sortMode == 0) {
				return r;
			}
			return r * -1;
		}
	};

	MainPanel panel;
	File cur = null; // 現在のカレントディレクトリのFile
	String path; // 絶対パス
	boolean isDetais = false;
	ArrayList<File> selected = new ArrayList<>(); // 選択された項目
	// 表示形式
	ArrayList<String> fileList = new ArrayList<>(); // ディレクトリ内のファイル名
	Hashtable<String, File> fileMap = new Hashtable<>(); // ファイル名から File を引く
	int maxName = 0; // ファイル名表示の最大バイト数(日本語の可能性あり)

	public DirManager(String path, MainPanel panel) {
		this.panel = panel;
		setCurrentPath(new File(path));
	}

	void setCurrentPath(File f) {
		// Canonical paths are compared, so moving to the directory already shown keeps the cursor
		// and the selection. pathChange stops the next calcPageSize from restoring the old cursor
		// index in the new listing.
		if (cur == null || !FileUtil.getPath(cur).equals(FileUtil.getPath(f))) {
			path = FileUtil.getPath(f);
			cur = new File(path);
			setDirData();
			selected.clear();
			Histories.directory.push(FileUtil.getPath(cur));
			pathChange = true;
		}
	}

	/**
	 * Builds display names from the root down to the current directory. For /home/u this gives
	 * "/", "home/", "u/" and a trailing " ".
	 */
	String[] splitPath() {
		LinkedList<String> o = new LinkedList<>();

		o.addFirst(getName(cur));
		File p = cur.getParentFile();
		while (p != null) {
			o.addFirst(getName(p));
			p = p.getParentFile();
		}
		o.addLast(" ");
		return o.toArray(new String[o.size()]);
	}

	// ファイル名を取得
	String getName(File f) {
		// The "/" suffix keeps directory keys in fileMap and fileList apart from file names. A
		// root has an empty name, so its full path is used instead.
		String nm = f.getName();
		if (f.isDirectory()) {
			if (nm.isEmpty()) {
				return FileUtil.getPath(f);
			}
			return nm + "/";
		}
		return nm;
	}

	/**
	 * setDirData moves the cursor to the first cell; beforePath lets the next calcPageSize put it
	 * back on the entry with f's name.
	 */
	void refreshPage(File f) {
		beforePath = f;
		setDirData();
	}

	void refresh() {
		String nm = fileList.get(getIndex());
		File f = fileMap.get(nm);
		refreshPage(f);
		panel.repaint();
	}

	File getCursolFile() {
		String nm = fileList.get(getIndex());
		return fileMap.get(nm);
	}

	/**
	 * True when something is selected or the cursor is on a real entry rather than the "./" or
	 * "../" row.
	 */
	boolean enabledCopy() {
		String nm = fileList.get(getIndex());
		return selected.size() != 0 || (!nm.equals("./") && !nm.equals("../"));
	}

	void setDirData() {
		fileList.clear();
		fileMap.clear();
		// The first row is always "./" at a root or "../" elsewhere. It has no fileMap entry, so
		// lookups on it give null.
		if (cur.getParentFile() == null) {
			fileList.add("./");
		} else {
			fileList.add("../");
		}
		Comparator<File> dcomp;
		Comparator<File> fcomp;
		long max = -1;

		if (sortType == 0) {
			fcomp = dcomp = nameCompare;
		} else if (sortType == 1) {
			fcomp = dcomp = timeCompare;
		} else {
			// In size order, directories are still sorted by name.
			dcomp = nameCompare;
			fcomp = sizeCompare;
		}
		TreeSet<File> dirs = new TreeSet<>(dcomp);
		TreeSet<File> files = new TreeSet<>(fcomp);

		// ディレクトリとファイルに分離して記録する。読めない(消えた)ディレクトリは空として扱う
		File[] list = cur.listFiles();
		for (File c : list == null ? new File[0] : list) {
			String nm = getName(c);
			fileMap.put(nm, c);
			if (c.isDirectory()) {
				dirs.add(c);
			} else {
				files.add(c);
			}
			if (max < c.length()) {
				max = c.length();
			}
		}
		// Digits of the largest length among files and directories. For example, 12345 gives 5,
		// and an empty directory (max -1) gives 2.
		maxSize = String.format("%d", max).length(); // 最大ファイルサイズの桁数(数値のみ)

		for (File n : dirs) {
			fileList.add(getName(n));
		}
		for (File n : files) {
			fileList.add(getName(n));
		}
		// ファイル名の表示の最大バイト数
		maxName = 0;
		for (String n : fileList) {
			int blen = Util.getByteLen(n);
			if (maxName < blen) {
				maxName = blen;
			}
		}
		if (maxName == 0) {
			maxName = 4;
		}
		page = 0;
		selX = 0;
		selY = 0;
	}

	// 一覧表示部分	
	boolean pathChange = false;
	int maxSize; // ファイルサイズの最大桁数
	int pageCol; // list col size(画面幅から算出)
	int pageRow; // list row size(画面高さから算出)
	int maxPage; // 最大ページ番号
	int page = 0; // 現在のページ(0--)
	int pageNum; // １ページ毎の表示項目数
	int selX = 0, selY = 0; // 選択位置

	/**
	 * Each column takes getMaxName() + 2 cells, and one screen column and two rows are kept free.
	 * With cols 81, maxName 18 and rows 24, this gives 4 columns, 22 rows and 88 entries per page.
	 * It returns false when either count is 0 or less, leaving pageNum and maxPage unchanged.
	 */
	boolean calcPageSize(int rows, int cols) {
		int oldSelIndex = getIndex();
		int b_pageCol = pageCol;
		int b_pageRow = pageRow;
		pageCol = (cols - 1) / (getMaxName() + 2);
		pageRow = rows - 2;

		if (pageRow > 0 && pageCol > 0) {
			pageNum = pageCol * pageRow;

			// This is really a page count, rounded up: 100 entries at 88 per page gives 2.
			maxPage = fileList.size() / pageNum;
			if ((fileList.size() % pageNum) != 0) {
				maxPage++;
			}
			// When only the layout changes, the entry that was under the cursor stays there, moved
			// to its new row and column.
			if(!pathChange &&(b_pageCol != pageCol || b_pageRow != pageRow)){
				setPosition(oldSelIndex);
			}			
			if(beforePath != null){
				String nm = getName(beforePath);
				int i;
				// If the name is not found, i ends at the list size and setPosition clamps it to
				// the last entry.
				for(i=0;i < fileList.size(); i++){
					if(fileList.get(i).equals(nm)){
						break;
					}
				}
				setPosition(i);
				beforePath = null;
			}
			pathChange = false;
			return true;
		}
		return false;
	}

	// 一覧表示に必要なデータの作成
	ArrayList<String[]> getPage() {
		// Rows are filled left to right, starting at the page's first index. Cells past the last
		// entry are "".
		ArrayList<String[]> o = new ArrayList<>();
		int stpos = pageNum * page;

		for (int j = 0; j < pageRow; j++) {
			String[] cols = new String[pageCol];
			o.add(cols);

			for (int i = 0; i < pageCol; i++) {
				int idx = (j * pageCol + i) + stpos;
				if (idx > fileList.size() - 1) {
					cols[i] = "";
				} else if (isDetais) {
					cols[i] = getDetail(idx);
				} else {
					cols[i] = fileList.get(idx);
				}
			}
		}
		return o;
	}

	// 一覧表示の際のページ名を取得（詳細表示の場合）
	String getDetail(int idx) {
		// In detail mode each cell is the padded name, the size right-aligned to maxSize digits
		// (blank for a directory), then the time text.
		int max = getMaxName();
		String nm = fileList.get(idx);
		// These rows have no File, so they are padded to the whole detail width instead.
		if( nm.equals("./") || nm.equals("../")){
			return Util.paddingByteLen(nm, max);
		}
		File f = fileMap.get(nm);
		String s1;
		if (!f.isDirectory()) {
			s1 = String.format("%" + maxSize + "d", f.length());
		} else {
			s1 = String.format("%" + maxSize + "s", " ");
		}
		String s2 = Util.getLastTime(f);
		String s0 = Util.paddingByteLen(nm, maxName);
		return String.format("%s %s %s", s0, s1, s2);
	}

	int getMaxName() {
		if (isDetais) {
			// Two separating spaces, the size column and 20 cells kept for the time text.
			return maxName + 1 + maxSize + 1 + 20;
		}
		return maxName;
	}

	// カーソル位置でのファイル名
	String getCaretStr() {
		ArrayList<String[]> pg = getPage();
		return pg.get(selY)[selX];
	}

	// カーソル位置でのインデックスを取得
	int getIndex() {
		// For example, with page 1, pageNum 88, selY 2, pageCol 4 and selX 3, the index is 88 + 8
		// + 3 = 99.
		return pageNum * page + selY * pageCol + selX;
	}

	// 指定位置でのインデックスを取得
	int getIndex(int x, int y) {
		return pageNum * page + y * pageCol + x;
	}

	boolean isTop(int idx) {
		return idx == 0;
	}

	boolean isLast(int idx) {
		// True one past the last entry, not on it.
		return idx == fileList.size();
	}

	// 指定位置にカーソル位置を移動
	void setPosition(int idx) {
		// Out-of-range targets are clamped, so moving up from the first row lands on entry 0. With
		// 4 columns, 22 rows and idx 99, this gives page 1, selY 24 - 22 = 2 and selX 3.
		if (idx < 0)
			idx = 0;
		if (idx > fileList.size() - 1) {
			idx = fileList.size() - 1;
		}
		page = idx / pageNum;
		selY = (idx / pageCol) - (page * pageRow);
		selX = idx % pageCol;
	}

	void moveLeft() {
		setPosition(getIndex() - 1);
		panel.repaint();
	}

	void moveRight() {
		setPosition(getIndex() + 1);
		panel.repaint();
	}

	void moveUp() {
		setPosition(getIndex() - pageCol);
		panel.repaint();
	}

	void moveDown() {
		setPosition(getIndex() + pageCol);
		panel.repaint();
	}

	void beforePage() {
		setPosition(getIndex() - pageNum);
		panel.repaint();
	}

	void nextPage() {
		setPosition(getIndex() + pageNum);
		panel.repaint();
	}

	void moveTop() {
		setPosition(0);
		panel.repaint();
	}

	void moveEnd() {
		setPosition(fileList.size() - 1);
		panel.repaint();
	}

	void gotoParent() {
		File f = cur.getParentFile();
		if (f != null) {
			// Makes the cursor land on the directory just left. At a root this only repaints.
			beforePath = cur;
			setCurrentPath(f);
		}
		panel.repaint();
	}

	// 相対位置移動
	void movePosition(int offset) {
		setPosition(getIndex() + offset);
		panel.repaint();
	}

	// file cut
	ArrayList<File> cutBuff = new ArrayList<>();

	/**
	 * Replaces the buffer with the selection, or with the entry under the cursor when nothing is
	 * selected.
	 */
	void cutFiles() {
		cutBuff.clear();
		if (selected.size() > 0) {
			for (File f : selected) {
				cutBuff.add(f);
			}
		} else {
			cutBuff.add(getCursolFile());
		}
	}

	void openCurrent() {
		String nm = fileList.get(getIndex());
		// "./" does nothing. Directories are entered, and files go to the pager.
		if (nm.equals("./")) {
		} else if (nm.equals("../")) {
			gotoParent();
		} else {
			File f = fileMap.get(nm);
			if (f.isDirectory()) {
				setCurrentPath(f);
				panel.repaint();
			} else {
				Functions.openPager(f);
			}
		}
	}

	void dispModeChange() {
		isDetais = !isDetais;
		refresh();
	}

	void sortModeChange() {
		// The static sort fields affect every instance; refresh rebuilds the list and keeps the
		// cursor on the same entry.
		sortMode = (sortMode == 0 ? 1 : 0);
		refresh();
	}

	void sortTypeChange() {
		// Cycles name, time, size, then back to name.
		sortType++;
		if (sortType > 2) {
			sortType = 0;
		}
		refresh();
	}

	void selectChange(boolean isAll) {
		if (isAll) {
			// fileList holds one extra "./" or "../" row, so size - 1 is the number of real
			// entries. When that many are selected, select-all clears the selection instead.
			if (selected.size() == fileList.size() - 1) {
				selected.clear();
			} else {
				selected.clear();
				for (File f : fileMap.values()) {
					if (f != null) {
						selected.add(f);
					}
				}
			}
		} else {
			String nm = fileList.get(getIndex());
			if (nm.equals("./") || nm.equals("../")) {
				return;
			}
			File f = fileMap.get(nm);
			if (selected.contains(f)) {
				selected.remove(f);
			} else {
				selected.add(f);
			}
		}
		panel.repaint();
	}

	boolean isSelected(String nm) {
		// Detail rows put padding, size and time (maxSize + 21 chars) after the name, so they are
		// cut off; a name may hold spaces itself, also at its end, so only padding is stripped.
		if (isDetais && nm.length() > maxSize + 21) {
			nm = nm.substring(0, nm.length() - maxSize - 21);
			while (nm.endsWith(" ") && !fileMap.containsKey(nm)) {
				nm = nm.substring(0, nm.length() - 1);
			}
		}
		if( nm.equals("./") || nm.equals("../")){
			return false;
		}
		File f = fileMap.get(nm);
		return selected.contains(f);
	}

	boolean isDirectory(String nm) {
		// The same detail-row stripping as isSelected. Names with no File, such as blank "" cells,
		// count as directories.
		if (isDetais && nm.length() > maxSize + 21) {
			nm = nm.substring(0, nm.length() - maxSize - 21);
			while (nm.endsWith(" ") && !fileMap.containsKey(nm)) {
				nm = nm.substring(0, nm.length() - 1);
			}
		}
		if( nm.equals("./") || nm.equals("../")){
			return true;
		}
		File f = fileMap.get(nm);
		if(f == null){
			return true;
		}
		return f.isDirectory();
	}
	
	boolean seekFile(String tgt){
		int max = fileList.size();
		int idx = getIndex();
		// The search starts at the cursor itself and wraps around. With 10 entries and the cursor
		// at 8, it checks 8, 9, 0 … 7 and picks the first name containing tgt.
		for(int i=0;i < max;i++){
			String nm = fileList.get((idx + i)%max);
			if(nm.indexOf(tgt) != -1){
				setPosition((idx + i)%max);
				panel.repaint();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set by gotoParent and refreshPage, then used and cleared by the next calcPageSize that
	 * succeeds.
	 */
	File beforePath = null;
}
