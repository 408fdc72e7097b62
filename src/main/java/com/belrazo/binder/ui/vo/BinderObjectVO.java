package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

public class BinderObjectVO extends EntityVO
{
	public static final String KEY = "BinderObjectVO";
	private String innerObjectId ;
	
	public String getInnerObjectId() {
	
		return innerObjectId;
	}

	
	public void setInnerObjectId(String innerObjectId) {
	
		this.innerObjectId = innerObjectId;
	}

	/**
	 * innerObjectId is set from the same getObjectId value as objectId. toBinderObject does not
	 * carry innerObjectId back.
	 */
	public void copyFrom(BinderObject obj) {
		setObjectId(obj.getObjectId());
		setItemId(obj.getId());
		setInnerObjectId(obj.getObjectId());
	}
	
	public BinderObject toBinderObject() {
		BinderObject binderObj = new BinderObject();
		binderObj.setObjectId(this.getObjectId());
		binderObj.setId(this.getItemId());
		return binderObj;
	}
}
