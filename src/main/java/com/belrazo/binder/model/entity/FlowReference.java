/*
 * Fetches the files and pages that a reference points to and caches them as entity objects in one
 * list, refilled from the server's reference_files data; deletion state is read from plain
 * properties.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @brief this class stands for Reference for Flow
 */
public class FlowReference extends EntityBase {

	/**
	 * Created on the first getFiles call and reused after that, so a caller holding the returned
	 * list sees it change whenever a later response is handled.
	 */
	private List<EntityBase> files;

	/**
	 * Returns the cached list; it is refilled with the referenced files and pages when the response arrives.
	 */
	public List<EntityBase> getFiles() {
		if (files == null) {
			files = new ArrayList<EntityBase>();
		}
		JsonRequest request = new JsonRequest("RETRIEVE_LIST");
		request.setRequestId(UUID.randomUUID().toString());
		request.setObjectId(mObjectId);
		request.setItemId(this.mId);
		request.addDataItem("property", "reference_files");
		// The listener writes into the same list object that is returned below, so what the caller
		// sees depends on when the response is handled.
		mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
			@Override
			public void onResponse(JsonResponse response, String jsonArray) {
				if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
					JsonResponseData data = response.getDatas();
					if(data != null) {
						List<JsonResponseData> subData = data.datasWithKey("reference_files");
						if(subData != null) {
							// The list is cleared only on a successful response that carries
							// reference_files; on failure or missing data the previous entries
							// stay. Entries whose type is neither FILE nor PAGE are dropped.
							files.clear();
							for(JsonResponseData subdata : subData) {
								String id = subdata.stringValueWithKey("id");
								String type = subdata.stringValueWithKey("type");
								if("FILE".equals(type)) {
									BinderFile file = new BinderFile();
									file.setId(id);
									file.setObjectId(mObjectId);
									files.add(file);
								}
								else if("PAGE".equals(type)) {
									BinderPage page = new BinderPage();
									page.setId(id);
									page.setObjectId(mObjectId);
									files.add(page);
								}
							}
						}
					}
				}
			}
		});
		return files;
	}

	public boolean isDeleted(){
		return super.getPropertyBoolValue("is_deleted");
	}

	public boolean isOriginalFileDeleted(){
		return super.getPropertyBoolValue("is_original_file_deleted");
	}
}
