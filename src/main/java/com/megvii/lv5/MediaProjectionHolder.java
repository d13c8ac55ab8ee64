/*
 * Holds screen-capture state across detections as a lazy singleton: the result Intent of the
 * user's grant or a MediaProjection supplied by the app, plus the connection to
 * MediaProjectionService. request either launches the system capture prompt or, once a grant
 * exists, binds the service. The prompt's result must be passed to onActivityResult so a later
 * request can bind. bind hands the projection to the service when it connects, and release unbinds
 * while keeping the grant.
 */
package com.megvii.lv5;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import com.evvemex.lv5.sdk.screen.service.MediaProjectionService;

import java.lang.ref.WeakReference;

/**
 * Screen capture of a detection: the user's grant (projectionData, or a MediaProjection the app
 * passed in) and the bound MediaProjectionService that records. request asks for the grant once
 * (request code 10086) and, once granted, binds the service.
 */
public class MediaProjectionHolder {

    public static final class Holder {
        public static final MediaProjectionHolder instance = new MediaProjectionHolder();
    }

    public static final int REQUEST_CODE = 10086;

    public MediaProjection mediaProjection;
    public Intent projectionData;
    public WeakReference<MediaProjectionService> serviceRef;
    public ServiceConnection connection;
    public Context boundContext;

    public void request(Activity activity) {
        // With no grant yet, the prompt is launched and the call returns without binding; binding
        // needs a later request after onActivityResult has stored the data.
        if (projectionData == null && mediaProjection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
            return;
        }
        bind(activity.getApplicationContext());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean granted) {
        // Results for other request codes, or a refusal, leave any earlier grant in place.
        if (requestCode == REQUEST_CODE && granted) {
            projectionData = data;
        }
    }

    /**
     * The service gets the projection, the screen metrics and a working recorder flag when it
     * connects.
     */
    public void bind(final Context context) {
        // A bind while a connection exists is ignored, so the service is bound at most once until
        // release.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The service is reached through the weak reference in its local binder; if it is
                // already gone, nothing is set.
                MediaProjectionService service = ((MediaProjectionService.LocalBinder) binder).serviceRef.get();
                if (service == null) {
                    return;
                }
                service.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // A projection supplied by the app wins over the stored grant; the grant Intent is
                // turned into a projection with RESULT_OK.
                if (mediaProjection != null) {
                    service.mediaProjection = mediaProjection;
                } else if (projectionData != null) {
                    service.mediaProjection = service.projectionManager.getMediaProjection(Activity.RESULT_OK, projectionData);
                }
                service.displayMetrics = context.getResources().getDisplayMetrics();
                // Recording is enabled only when a projection was obtained.
                service.recorderEnabled = service.mediaProjection != null;
                // Held weakly so this holder does not keep the service alive after it is
                // destroyed.
                serviceRef = new WeakReference<>(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceRef = null;
            }
        };
        // The binding context is kept because unbinding must go through the same context that
        // bound.
        boundContext = context;
        context.bindService(new Intent(context, MediaProjectionService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service; the grant is kept for the next detection.
     */
    public void release(Context context) {
        if (connection != null && boundContext != null) {
            try {
                // An unbind error, for example when the service is already unbound, is printed and
                // the fields are still cleared.
                boundContext.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Because projectionData survives, the next request(activity) skips the prompt and binds
        // straight away.
        connection = null;
        boundContext = null;
        serviceRef = null;
    }
}
