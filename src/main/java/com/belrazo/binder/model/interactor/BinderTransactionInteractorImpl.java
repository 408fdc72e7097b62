/*
 * Listens for server pushes about one transaction's steps and passes them, sorted by operation, to
 * the callback set in init. subscribeSteps registers a listener under a fresh UUID, then sends a
 * long RETRIEVE_LIST request for the "steps" property with that same id, scoped to the
 * transaction's item and object ids. init must come first, since subscribeSteps reads the
 * transaction. cleanup unregisters the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTransactionInteractorImpl implements BinderTransactionInteractor {

    private final static String TAG = BinderTransactionInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk;
    /**
     * Listener key and request id of the step subscription; cleanup sets it back to null.
     */
    private String subscribeId;
    private OnBinderTransactionCallback callback;
    private BinderTransaction transaction;

    public BinderTransactionInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderTransaction transaction, OnBinderTransactionCallback callback) {
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public void subscribeSteps() {
        // The same UUID is used below as the request id, which links the long request's replies to
        // this listener.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            // The initial execution result is not used; only pushes handled in onResponse reach
            // the callback.
            @Override
            public void onExecute(JsonResponse response, String s) {

            }

            @Override
            public void onResponse(JsonResponse response, String s) {
                // A null response is logged and dropped with no callback.
                if (null == response) {
                    Log.w(TAG, "handleFoldersUpdate(), no response content!");
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<BinderTransaction.Step> updatedSteps = new ArrayList<>();
                    List<BinderTransaction.Step> deletedSteps = new ArrayList<>();
                    List<BinderTransaction.Step> createdSteps = new ArrayList<>();

                    if (null != data) {
                        List<JsonResponseData> datas = data.datasWithKey("steps");
                        if (null != datas) {
                            for (JsonResponseData item : datas) {
                                String stepId = item.stringValueWithKey("id");
                                // Each item gets a new Step carrying only its id and the
                                // transaction's object id. Nothing is cached, so the same step id
                                // in two pushes gives two distinct objects. Operations other than
                                // ADD, UPDATE and DELETE are dropped.
                                BinderTransaction.Step step = new BinderTransaction.Step();
                                step.setId(stepId);
                                step.setObjectId(transaction.getObjectId());
                                final String operType = item.stringValueWithKey("operation");
                                if ("ADD".equals(operType)) {
                                    createdSteps.add(step);
                                } else if ("UPDATE".equals(operType)) {
                                    updatedSteps.add(step);
                                } else if ("DELETE".equals(operType)) {
                                    deletedSteps.add(step);
                                }
                            }
                        }
                    }

                    // Callbacks fire in the order created, updated, deleted, and lists that are
                    // empty are skipped.
                    if (null != callback) {
                        if (!createdSteps.isEmpty()) {
                            callback.onTransStepsCreated(createdSteps);
                        }

                        if (!updatedSteps.isEmpty()) {
                            callback.onTransStepsUpdated(updatedSteps);
                        }

                        if (!deletedSteps.isEmpty()) {
                            callback.onTransStepsDeleted(deletedSteps);
                        }
                    }
                }
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeId);
        req.setItemId(transaction.getId());
        req.setObjectId(transaction.getObjectId());
        req.addDataItem("property", "steps");
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        // Unregisters only when a subscription id exists. The callback field is left set.
        if (!StringUtils.isEmpty((CharSequence) subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
