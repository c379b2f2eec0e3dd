// Stand-in for android.support.v4.app.LoaderManager (support-loader): hands on to the framework
// android.app.LoaderManager of the activity or fragment, adapting the support loader callbacks.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Unlike the real support class, which stands apart from the framework one, this extends
 * android.app.LoaderManager and passes its calls on to the framework manager.
 */
public class LoaderManager extends android.app.LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager mLoaderManager;

    LoaderManager(android.app.LoaderManager loaderManager) {
        mLoaderManager = loaderManager;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        return (Loader<D>) mLoaderManager.initLoader(id, args, new FrameworkCallbacks<D>(callback));
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        return (Loader<D>) mLoaderManager.restartLoader(id, args, new FrameworkCallbacks<D>(callback));
    }

    @Override
    public <D> android.content.Loader<D> initLoader(int id, Bundle args,
            android.app.LoaderManager.LoaderCallbacks<D> callback) {
        return mLoaderManager.initLoader(id, args, callback);
    }

    @Override
    public <D> android.content.Loader<D> restartLoader(int id, Bundle args,
            android.app.LoaderManager.LoaderCallbacks<D> callback) {
        return mLoaderManager.restartLoader(id, args, callback);
    }

    @Override
    public void destroyLoader(int id) {
        mLoaderManager.destroyLoader(id);
    }

    @Override
    public <D> android.content.Loader<D> getLoader(int id) {
        return mLoaderManager.getLoader(id);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mLoaderManager.dump(prefix, fd, writer, args);
    }

    /**
     * The framework callbacks for support callbacks; support loaders are framework loaders.
     */
    @SuppressWarnings("unchecked")
    private static class FrameworkCallbacks<D> implements android.app.LoaderManager.LoaderCallbacks<D> {
        private final LoaderCallbacks<D> mCallbacks;

        FrameworkCallbacks(LoaderCallbacks<D> callbacks) {
            mCallbacks = callbacks;
        }

        @Override
        public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
            // Real support loaders are not framework loaders; these casts rely on the stub's
            // Loader being one.
            return (android.content.Loader<D>) mCallbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(android.content.Loader<D> loader, D data) {
            mCallbacks.onLoadFinished((Loader<D>) loader, data);
        }

        @Override
        public void onLoaderReset(android.content.Loader<D> loader) {
            mCallbacks.onLoaderReset((Loader<D>) loader);
        }
    }
}
