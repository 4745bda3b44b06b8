/*
 * Menu row with three String columns mapped by IColumn, each with a getter and a setter. It is
 * also Serializable, so the same class serves the table mapping and Java serialization.
 */
package com.brinovo.smartmooc.entity;

import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

import java.io.Serializable;

/**
 * A drawer menu entry of a college. Stored in tb_menu.
 */
@ITableName("tb_menu")
public class MenuInfo implements Serializable {
	/**
	 * Changing it breaks deserializing instances written with the old value.
	 */
	private static final long serialVersionUID = 1L;
	@IColumn("menu_cid")
	private String cId;
	@IColumn("menu_name")
	private String menuName;
	@IColumn("menu_code")
	private String menuCode;

	public String getcId() {
		return cId;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
}
