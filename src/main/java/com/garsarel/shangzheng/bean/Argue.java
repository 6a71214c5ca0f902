/*
 * Holds the items listed under a catalog; ItemBeen is an inner class, so creating one needs an
 * Argue instance.
 */
package com.garsarel.shangzheng.bean;

import java.util.ArrayList;

public class Argue {

	public ArrayList<ItemBeen> arguelist;  //列表类目  主类目关联的子类目

	public class ItemBeen {
		public String title;
		public String catalog;
		public int argueId;

		public ItemBeen(String title, String catalog, int argueId) {
			this.title = title;
			this.catalog = catalog;
			this.argueId = argueId;
		}
	}
}
