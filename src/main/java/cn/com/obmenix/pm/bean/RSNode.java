/*
 * A selectable node, either a single item or a group, whose equality depends on which kind it is.
 */
package cn.com.obmenix.pm.bean;

import android.text.TextUtils;

public class RSNode {
	public String id;
	public String name;
	public boolean check;
	public int size;
	public boolean isGroup;
	public Object tag;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		RSNode rsNode = (RSNode) o;

		// Two non-group nodes match on id alone. If either side is a group, both id and name must
		// match. check, size and tag never affect equality.
		if (!rsNode.isGroup && !isGroup) {
			return TextUtils.equals(rsNode.id, id);
		} else {
			return TextUtils.equals(rsNode.id, id) && TextUtils.equals(rsNode.name, name);
		}
	}

	@Override
	public int hashCode() {
		if (!isGroup) {
			return id != null ? id.hashCode() : 0;
		} else {
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}
	}
}
