package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ReceiptSetEntity {
	@Id(autoincrement = false)
	private String key;
	private boolean receiptOn;

	public ReceiptSetEntity(String key, boolean receiptOn) {
		this.key = key;
		this.receiptOn = receiptOn;
	}

	@Generated(hash = 508631833)
	public ReceiptSetEntity() {
	}

	public String getKey() {
		return this.key;
	}

	public boolean getReceiptOn() {
		return this.receiptOn;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setReceiptOn(boolean receiptOn) {
		this.receiptOn = receiptOn;
	}
}
