/*
 * Serializable bean describing one field. It holds the name, an int type code, a size, an int
 * nullability code, a default value and a remark, plus primary, unique and foreign key flags with
 * a referenced table.
 */
package tool.dao.util;

import java.io.Serializable;

/**
 * 字段元数据
 */
public class ObjectProperty implements Serializable {
	private String fieldname;
	/**
	 * A bare int; this class applies no range check or mapping to it.
	 */
	private int type;
	private int size;
	/**
	 * An int rather than a boolean; no code here fixes which values mean nullable.
	 */
	private int isNull;
	private String defaultValue;
	private String remark;
	/**
	 * The key flags are independent booleans; nothing here stops pk, uni and fk from all being
	 * true at once.
	 */
	private boolean pk;
	private boolean uni;
	private boolean fk;
	/**
	 * Set independently of fk; no setter ties the two together.
	 */
	private String fkTable;
	/** 表中没有的虚字段 */
	private boolean virtual;

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIsNull() {
		return isNull;
	}

	public void setIsNull(int isNull) {
		this.isNull = isNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isPk() {
		return pk;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public boolean isUni() {
		return uni;
	}

	public void setUni(boolean uni) {
		this.uni = uni;
	}

	public boolean isFk() {
		return fk;
	}

	public void setFk(boolean fk) {
		this.fk = fk;
	}

	public String getFkTable() {
		return fkTable;
	}

	public void setFkTable(String fkTable) {
		this.fkTable = fkTable;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
}
