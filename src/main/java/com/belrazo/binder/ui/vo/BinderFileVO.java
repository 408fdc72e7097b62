package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

public class BinderFileVO extends EntityVO
{
	public static final String KEY = "BinderFileVO";
	
	private boolean signFile = false;
	
	public void setSignFile(boolean signFile) {
	
		this.signFile = signFile;
	}

	public boolean isSignFile() {
	
		return signFile;
	}
	 
	/**
	 * Copies only the two ids. signFile keeps whatever value it already had.
	 */
	public void copyFrom(BinderFile binderFile) {
		setObjectId(binderFile.getObjectId());
		setItemId(binderFile.getId());
	}
	
	public BinderFile toBinderFile() {
		BinderFile binderFile = new BinderFile();
		binderFile.setObjectId(getObjectId());
		binderFile.setId(getItemId());
		return binderFile;
	}
	
    
	/**
	 * Builds a SignatureFile from the same two ids. signFile is not carried over.
	 */
	public SignatureFile toSignatureFile() {
		SignatureFile file = new SignatureFile();
		file.setObjectId(getObjectId());
		file.setId(getItemId());
		return file;
	}
}
