// Stand-in for the xUtils callback types (not served): the shapes the app's HTTP helper reports through.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
