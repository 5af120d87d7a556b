/*
 * Supplies the drawer's account section: a sign-in or sign-out row titled by whether a session
 * token is stored, a row for entering access codes, and rows opening ActivityBookmarks,
 * ActivityPreferences and ApoioActivity. Each click checks the stored token again at click time.
 * Signing out runs a chain: confirmation dialog, push-notification unregistration, SSO logout,
 * then local Facebook, Google and session cleanup. Each network step moves on in both its success
 * and error handlers. At the end the row's model is renamed and the adapter invalidated, so the
 * drawer shows the sign-in title.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.apoio.ApoioActivity;
import pt.impresa.android.reader.expresso.auth.ActivityAuth;
import pt.impresa.android.reader.expresso.auth.LoginStatusHandler;
import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;
import pt.impresa.android.reader.expresso.drawer.NavigationDrawerAdapter;
import pt.impresa.android.reader.expresso.site.ActivityBookmarks;
import pt.impresa.android.reader.expresso.site.preferences.ActivityPreferences;
import pt.impresa.android.reader.expresso.voucher.ActivityVoucherOcr;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.gcm.DeviceRegistrationResponse;

import retrofit.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawerAccountProvider extends DrawerProvider {
    /**
     * Every use calls get() again, and most uses need the activity still alive; only doLogout and
     * the Google check in onLogoutSuccess test for null.
     */
    private final WeakReference<ExpressoActivity> activityHolder;
    /**
     * Used to read the selected drawer row when signing in and to redraw the list after logout.
     */
    private final NavigationDrawerAdapter adapter;
    private final PushNotificationsService pushNotificationsService;

    public DrawerAccountProvider(ExpressoActivity activity, NavigationDrawerAdapter adapter) {
        this.activityHolder = new WeakReference<>(activity);
        this.adapter = adapter;
        this.pushNotificationsService = new PushNotificationsService(activity);
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        return createHeader("A sua conta", null);
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> result = new ArrayList<>(3);

        // The title is fixed when the rows are built, and only null counts as signed out here; the
        // click handler also treats a blank token as signed out.
        String authToken = SharedPreferencesUtils.readString(activityHolder.get(), R.string.imp_token);

        DrawerRow model = new DrawerRow();
        model.setTitle(authToken == null ? "Iniciar Sessão" : "Terminar Sessão");
        model.setUri(null);
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> item = new ListRowItem<>(new DrawerRowHolder());
        item.setModel(model);
        item.setOnItemClickListener(new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                // Read again at click time because a login or logout may have changed the token
                // since the row was built.
                final String authToken = SharedPreferencesUtils.readString(activityHolder.get(), R.string.imp_token);
                if (authToken != null && !authToken.trim().isEmpty()) {
                    // Logout starts only from the positive button; the negative button has no
                    // listener and just closes the dialog.
                    new android.support.v7.app.AlertDialog.Builder(activityHolder.get())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Confirmação")
                            .setMessage("Tem a certeza que deseja terminar a sessão?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DrawerAccountProvider.this.doLogout(model, authToken);
                                }
                            })
                            .setNegativeButton("Não", null).show();
                } else {
                    new ActivityNavigator(activityHolder.get(), activityHolder.get().getClass(), ActivityAuth.class) {
                        @Override
                        protected Bundle getExtra() {
                            // Reuses the "extra" bundle nested under "navigate" in the current
                            // intent when there is one, otherwise a new Bundle, so existing
                            // navigation extras are kept.
                            Bundle intentExtras = activityHolder.get().getIntent().getExtras();
                            Bundle args = intentExtras == null ? null : intentExtras.getBundle("navigate");
                            Bundle extras = args == null ? null : args.getBundle("extra");
                            if(extras == null) {
                                extras = new Bundle();
                            }
                            // The selected row's uri goes in as "url"; with no selected child it
                            // is left out, and a row with a null uri puts a null "url".
                            ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> row = DrawerAccountProvider.this.adapter.getSelectedChild();
                            if(row != null) {
                                extras.putString("url", row.getModel().getUri());
                            }
                            return extras;
                        }
                    }.setAutoNavigateBack(true)
                            .execute();
                }
            }
        });
        result.add(item);

        // add row to manually insert voucher codes
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> vouchers = createRow("Código de acesso", null, new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                // Same "navigate" then "extra" lookup as above, but here a missing bundle stays
                // null instead of becoming empty.
                Bundle intentExtras = activityHolder.get().getIntent().getExtras();
                Bundle args = intentExtras == null ? null : intentExtras.getBundle("navigate");
                Bundle bundle = args == null ? null : args.getBundle("extra");
                String authToken = SharedPreferencesUtils.readString(activityHolder.get(), R.string.imp_token);
                // With a null token ActivityAuth is part of the navigation and the extras go
                // along; any stored token, blank or not, opens ActivityVoucherOcr directly.
                if (authToken == null) {
                    new ActivityNavigator(activityHolder.get(), ActivityVoucherOcr.class, ActivityAuth.class)
                            .setExtra(bundle)
                            .setAutoNavigateBack(true)
                            .execute();
                } else {
                    new ActivityNavigator(activityHolder.get(), ActivityVoucherOcr.class)
                            .execute();
                }
            }
        });
        result.add(vouchers);

        // rows to the app's own screens
        result.add(createScreenRow("Favoritos", ActivityBookmarks.class));
        result.add(createScreenRow("Definições", ActivityPreferences.class));
        result.add(createScreenRow("Apoio", ApoioActivity.class));

        // Observable.from emits the five rows in list order and then completes, which lets the
        // adapter invalidate the section.
        return Observable.from(result);
    }

    /**
     * Row that opens one of the app's screens.
     */
    private ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> createScreenRow(String title, final Class<? extends Activity> target) {
        // Each screen row has a null uri, and its listener captures its own target class.
        return createRow(title, null, new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                new ActivityNavigator(activityHolder.get(), target).execute();
            }
        });
    }

    /**
     * If the activity is gone, nothing runs: neither network call nor the local cleanup.
     */
    private void doLogout(DrawerRow model, String authToken) {
        final ExpressoActivity context = activityHolder.get();
        if (context != null) {
            unregister(context, model, authToken);
        }
    }

    private void unregister(final ExpressoActivity context, final DrawerRow model, final String authToken) {

        // Both onNext and onError go on to logout, so a failed unregistration does not stop the
        // sign-out.
        pushNotificationsService
                .unregister()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<DeviceRegistrationResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        logout(context, model, authToken);
                    }

                    @Override
                    public void onNext(Response<DeviceRegistrationResponse> response) {
                        // A non-2xx reply is only logged and still treated as done.
                        ILog.d("accountProvider/unregister", "success=" + response.isSuccess() + ", message=" + response.message()+", code="+response.code());
                        logout(context, model, authToken);
                    }
                });
    }

    private void logout(final ExpressoActivity context, final DrawerRow model, final String authToken) {
        // The token passed is the one read when the sign-out row was clicked.
        context.getFSSOService().logout(authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Void>() {
                               @Override
                               public void onError(Throwable e) {
                                   super.onError(e);
                                   ILog.d("accountProvider/logout/error", "error=" + e.getLocalizedMessage());
                                   // A failed server logout still runs the local cleanup, so the
                                   // user is signed out on the device either way.
                                   onLogoutSuccess(model);
                               }

                               @Override
                               public void onNext(Void aVoid) {
                                   ILog.d("accountProvider/logout/onNext", "onNext: onLogoutSuccess() + onLogoutComplete()");
                                   onLogoutSuccess(model);
                               }
                           }
                );
    }

    /**
     * Runs on the main thread: it logs out of Facebook, calls disableGoogleAccount only while the
     * Google client is connected, then hands the rest of the local sign-out to LoginStatusHandler.
     */
    private void onLogoutSuccess(DrawerRow model) {
        ILog.d("logout/facebook", "logging out from facebook");
        LoginManager.getInstance().logOut();
        if (activityHolder.get() != null && activityHolder.get().getGoogleApiClient().isConnected()) {
            ILog.d("logout/google", "logging out from google plus ? " + activityHolder.get().getGoogleApiClient().isConnected());
            activityHolder.get().disableGoogleAccount();
        }
        ILog.d("logout/impresa", "logging out from impresa sso");
        LoginStatusHandler.onLogout(activityHolder.get());
        // The model is the same object the row shows, so renaming it and invalidating the adapter
        // switches the row to the sign-in title without rebuilding the section.
        model.setTitle("Iniciar Sessão");
        adapter.notifyDataSetInvalidated();
    }

}
