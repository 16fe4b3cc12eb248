/*
 * Keeps a named, typed list of bookmarks that Gson reads and writes, using full or one-letter JSON
 * keys. add applies a per-type rule before appending: types 0 and 2 keep only the newest bookmark,
 * while other types drop any bookmark at the same verse so the new one lands at the end. contains
 * and the de-duplication in add both compare by verse through Bookmark.equals.
 */
package com.peltenex.quran.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BookmarkFolder {

	/**
	 * Type values: add clears the list for DEFAULT (0) and for type 2, but de-duplicates for
	 * LAST_READ (-1) and every other type.
	 */
	public static final int LAST_READ = -1;
	public static final int DEFAULT = 0;

	@Expose
	@SerializedName(value = "items", alternate = "a")
	public final ArrayList<Bookmark> items;
	@Expose
	@SerializedName(value = "name", alternate = "b")
	public String name;
	@Expose
	@SerializedName(value = "type", alternate = "c")
	public int type;

	public BookmarkFolder() {

		items = new ArrayList<>();
		name = "";
	}

	public BookmarkFolder(String name) {

		this();
		this.name = name;
	}


	public BookmarkFolder(String name, int type) {

		this();
		this.name = name;
		this.type = type;
	}

	public void add(Bookmark bookmark) {
		if (type==2) {
			items.clear();
		}
		else{
			if (type == 0) {
				items.clear();
			} else {
				// Example: items 2:5, 3:1, 2:5 and adding 2:5 removes both old copies, with i--
				// rechecking the slot each removal shifted into, which leaves 3:1, 2:5.
				for (int i = 0; i < size(); i++) {
					Bookmark test = get(i);
					if (test.equals(bookmark)) {
						remove(test);
						i--;
					}
				}
			}
		}
		items.add(bookmark);
	}

	public void clear() {

		items.clear();
	}

	public boolean contains(Bookmark bookmark) {

		for (int i = 0; i < size(); i++) {
			if (get(i).equals(bookmark))
				return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		BookmarkFolder other = (BookmarkFolder) obj;
		// Compares name, item count and type only, not the bookmarks themselves, so two folders
		// with different verses but the same three values are equal.
		return !(other == null || !name.equals(other.name) || size() != other.size() || type!=other.type);
	}

	public Bookmark get(int index) {

		return items.get(index);
	}

	/**
	 * Returns the list itself, so changes made through it show in this folder.
	 */
	public List<Bookmark> getItems() {

		return items;
	}

	public String getName() {

		return name;
	}

	public int getType() {

		return type;
	}

	public void remove(int index) {

		items.remove(index);
	}

	public void remove(Bookmark bookmark) {

		items.remove(bookmark);
	}

	public void setName(String name) {

		this.name = name;
	}

	/**
	 * Always sets type 1, whatever the current type is.
	 */
	public void setType() {
		type=1;
	}

	public int size() {

		return items == null ? 0 : items.size();
	}
}
