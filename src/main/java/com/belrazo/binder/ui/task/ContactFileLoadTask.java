package com.belrazo.binder.ui.task;

import android.os.AsyncTask;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Reads a contact file (.vcf) in the background and hands its first card to the callback. For a
 * large file the photos are left out, so that a big picture does not hold the card back.
 */
public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {
    private static final String TAG = "ContactFileLoadTask";

    public interface CallBack {
        void onLoadSuccess(VCard vCard);
    }

    private final boolean large;
    private final CallBack callBack;

    public ContactFileLoadTask(boolean large, CallBack callBack) {
        this.large = large;
        this.callBack = callBack;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        if (paths == null || paths.length == 0 || paths[0] == null) {
            return null;
        }
        try {
            List<VCard> cards = Ezvcard.parse(new File(paths[0])).all();
            if (cards.isEmpty()) {
                return null;
            }
            VCard card = cards.get(0);
            if (large) {
                card.getPhotos().clear();
            }
            return card;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "doInBackground(): {}", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        if (callBack != null && !isCancelled()) {
            callBack.onLoadSuccess(vCard);
        }
    }
}
