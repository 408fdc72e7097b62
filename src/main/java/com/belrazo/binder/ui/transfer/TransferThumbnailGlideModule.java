package com.belrazo.binder.ui.transfer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.sdk.R;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load the thumbnail of a transfer file entry: TransferFileListAdapter hands Glide a
 * TransferGetThumbnailTask, which fetches the thumbnail; the picture is read from the file that it
 * names. Registered in the manifest (meta-data value "GlideModule").
 */
public class TransferThumbnailGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // the chat rows keep their feed in the view's own tag
        ViewTarget.setTagId(R.id.glide_request_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(TransferGetThumbnailTask.class, InputStream.class,
                new ModelLoaderFactory<TransferGetThumbnailTask, InputStream>() {
                    @Override
                    public ModelLoader<TransferGetThumbnailTask, InputStream> build(MultiModelLoaderFactory factory) {
                        return new ThumbnailLoader();
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    static class ThumbnailLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(TransferGetThumbnailTask task, int width, int height, Options options) {
            return new LoadData<>(new ObjectKey(task), new ThumbnailFetcher(task));
        }

        @Override
        public boolean handles(TransferGetThumbnailTask task) {
            return true;
        }
    }

    static class ThumbnailFetcher implements DataFetcher<InputStream> {
        private final TransferGetThumbnailTask task;
        private InputStream stream;

        ThumbnailFetcher(TransferGetThumbnailTask task) {
            this.task = task;
        }

        @Override
        public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
            task.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {
                @Override
                public void onGetThumbnailSuccess(String path) {
                    try {
                        stream = new FileInputStream(String.valueOf(path));
                        callback.onDataReady(stream);
                    } catch (IOException e) {
                        callback.onLoadFailed(e);
                    }
                }

                @Override
                public void onGetThumbnailFailed(String id, int errCode, String message) {
                    callback.onLoadFailed(new IOException(message));
                }
            });
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
