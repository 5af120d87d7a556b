/*
 * Shows push-notification settings: a device channel switch and one switch per topic, loaded once
 * from the push notifications service in onCreate. The loaded states are written into checkboxes
 * with the change listener off. After that, while the fragment is resumed, fromKey decodes each
 * toggled key and the change is sent as a channel update or as a topic subscribe or unsubscribe.
 * Each outgoing request disables the whole screen until its result or error arrives, so no further
 * toggle can be made meanwhile. The loading subscription is kept so onDestroy can cancel it.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.gcm.SubscriptionsStatus;
import pt.impresa.android.service.gcm.TopicSubscriptionStatus;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private PushNotificationsService service;
    private PreferenceScreen rootScreen;
    /**
     * Holds only the initial load, so onDestroy can stop its delivery to a destroyed fragment.
     */
    private Subscription subscriptions;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        service = new PushNotificationsService(getActivity());

        rootScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(rootScreen);

        subscriptions = service.getSubscriptions(getString(R.string.domain_expresso))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SubscriptionsStatus>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // A failed load only shows this toast; the screen stays empty and nothing
                        // retries.
                        Toast.makeText(getActivity(), "Erro a listar subscrições possíveis.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SubscriptionsStatus subscriptionsStatus) {
                        // A null status adds no rows and leaves the listener registration
                        // untouched.
                        if (subscriptionsStatus != null) {
                            // Showing the server's state is not a change to send back to it.
                            SharedPreferences preferences = rootScreen.getSharedPreferences();
                            preferences.unregisterOnSharedPreferenceChangeListener(NotificationsPreferenceFragment.this);
                            // Stays null unless the server lists a device channel; the topic loop
                            // uses it to decide whether topics depend on the device switch.
                            String deviceKey = null;

                            Map<String, Boolean> channels = subscriptionsStatus.getChannels();
                            if(channels != null) {

                                // The category is added whenever the map exists, even if it holds
                                // no device channel, in which case it stays empty.
                                PreferenceCategory category = new PreferenceCategory(getActivity());
                                category.setTitle("Receber notificações");
                                rootScreen.addPreference(category);

                                Set<String> keys = channels.keySet();
                                for (String channel : keys) {

                                    // Only the channel named "device", in any letter case, gets a
                                    // switch; every other channel in the map is ignored.
                                    if("device".equalsIgnoreCase(channel)) {
                                        Boolean isSubscribe = channels.get(channel);
                                        ILog.d("frag/prefs/push", "channel=" + channel + ", value=" + isSubscribe);

                                        // The map's Boolean is unboxed here, so a null value for
                                        // the channel throws.
                                        CheckBoxPreference preference = PreferenceCreator
                                                .createSwitch(getActivity(), isSubscribe);
                                        // The key uses the layout fromKey parses. For channel
                                        // "device" it is
                                        // "push.notifications.channel.expresso.null.device", which
                                        // gives kind "channel", domain "expresso", type null and
                                        // code "device".
                                        preference.setKey("push.notifications.channel.expresso.null." + channel);
                                        deviceKey = preference.getKey();
                                        // The friendly title applies only to the exact lowercase
                                        // name; a name such as "Device" keeps its raw text as
                                        // title.
                                        if("device".equals(channel)) {
                                            channel = "Receber notificações neste device";
                                        }
                                        preference.setTitle(channel);
                                        preference.setDefaultValue(isSubscribe);
                                        category.addPreference(preference);

                                        preference.setChecked(isSubscribe);
                                    }
                                }
                            }




                            List<TopicSubscriptionStatus> topics = subscriptionsStatus.getTopics();
                            if(topics != null) {
                                PreferenceCategory category = new PreferenceCategory(getActivity());
                                category.setTitle("Notificações");
                                rootScreen.addPreference(category);

                                for(TopicSubscriptionStatus topic : topics) {
                                    ILog.d("frag/prefs/push", "label=" + topic.getLabel() + ", code=" + topic.getCode() + ", type="
                                            + topic.getType() + ", status=" + topic.isStatus());

                                    // create keys the switch through toKey, so its toggles reach
                                    // onSharedPreferenceChanged with kind "topic". As with the
                                    // device switch, the status is set again after adding so the
                                    // server value replaces one stored earlier.
                                    CheckBoxPreference preference = create(topic);
                                    category.addPreference(preference);
                                    // Topics are disabled while the device switch is off. A
                                    // dependency on a key that isn't in the hierarchy throws, so
                                    // it is only set when the server listed the device channel.
                                    if (deviceKey != null) {
                                        preference.setDependency(deviceKey);
                                    }
                                    preference.setChecked(topic.isStatus());
                                }
                            }
                            // If paused, onResume registers the listener later, so none runs while
                            // the fragment is paused.
                            if (isResumed()) {
                                preferences.registerOnSharedPreferenceChangeListener(NotificationsPreferenceFragment.this);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops delivery of the initial load if it is still pending.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Fires for a key written to the screen's shared preferences while resumed. fromKey splits the
     * key; kind "channel" goes to updateChannel with the code as channel name, and any other kind
     * is treated as a topic, subscribed when the new value is true and unsubscribed when false.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean value = sharedPreferences.getBoolean(key, false);

        ILog.d("frag/prefs", String.format("onSharedPreferenceChanged(): %s=%s", key, value));

        TopicKey topicKey = fromKey(key);
        if("channel".equalsIgnoreCase(topicKey.kind)) {
            updateChannel(topicKey.domain, topicKey.code, value);
        } else {
            if(value) {
                subscribe(topicKey.domain, topicKey.type, topicKey.code);
            } else {
                unsubscribe(topicKey.domain, topicKey.type, topicKey.code);
            }
        }
    }

    /**
     * Sends the channel's new state. The screen is disabled first and re-enabled on either
     * outcome. The response is only logged, so a non-success reply re-enables the screen without a
     * toast.
     */
    private void updateChannel(String domain, String channel, boolean isSubscribe) {
        rootScreen.setEnabled(false);
        service.updateChannelSubscriptionsStatus(domain, channel, isSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(), "Erro na comunicação com o servidor.", Toast.LENGTH_SHORT).show();
                        rootScreen.setEnabled(true);
                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {
                        ILog.d("frag/prefs", "updateChannelSubscriptionsStatus(): success=" + voidResponse.isSuccess()
                                + ", " + voidResponse.message() + ", code=" + voidResponse.code());
                        rootScreen.setEnabled(true);
                    }
                });
    }

    /**
     * Subscribes to a topic. A transport error and a non-success response show the same toast; the
     * checkbox keeps its new value in both cases.
     */
    private void subscribe(String domain, String type, String code) {
        rootScreen.setEnabled(false);
        service.subscribeTopic(domain, type, code)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(), "Erro na comunicação com o servidor.", Toast.LENGTH_SHORT).show();
                        rootScreen.setEnabled(true);
                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {
                        ILog.d("frag/prefs", "subscribeTopic(): success=" + voidResponse.isSuccess() + ", " + voidResponse.message() + ", code=" + voidResponse.code());

                        if(!voidResponse.isSuccess()) {
                            Toast.makeText(getActivity(), "Erro na comunicação com o servidor.", Toast.LENGTH_SHORT).show();
                        }
                        rootScreen.setEnabled(true);
                    }
                });
    }

    /**
     * Turns a topic off, with the same disable, toast and re-enable handling as subscribe.
     */
    private void unsubscribe(String domain, String type, String code) {
        rootScreen.setEnabled(false);
        service
                .unsubscribeTopic(domain, type, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(), "Erro na comunicação com o servidor.", Toast.LENGTH_SHORT).show();
                        rootScreen.setEnabled(true);
                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {
                        ILog.d("frag/prefs", "unsubscribeTopic(): success=" + voidResponse.isSuccess() + ", message=" + voidResponse.message() + ", code=" + voidResponse.code());

                        if(!voidResponse.isSuccess()) {
                            Toast.makeText(getActivity(), "Erro na comunicação com o servidor.", Toast.LENGTH_SHORT).show();
                        }
                        rootScreen.setEnabled(true);
                    }
                });
    }

    /**
     * Builds "push.notifications.topic.<domain>.<type>.<code>". A null type or code is joined as
     * the text "null", which fromKey maps back to null: domain "x", type null and code "y" give
     * "push.notifications.topic.x.null.y".
     */
    private String toKey(TopicSubscriptionStatus topic) {
        return "push.notifications.topic." + topic.getDomain() + "." + topic.getType() + "." + topic.getCode();
    }

    /**
     * Splits the key on dots and reads kind, domain, type and code from positions 2 to 5. A key
     * with fewer than six parts throws, and a value that contains a dot shifts the later fields.
     * The text "null", in any case, becomes null, but only for type and code.
     */
    private TopicKey fromKey(String key) {
        String[] parts = key.split("\\.");

        String kind = parts[2];
        String domain = parts[3];
        String type = parts[4];
        String code = parts[5];

        if("null".equalsIgnoreCase(type)) {
            type = null;
        }
        if("null".equalsIgnoreCase(code)) {
            code = null;
        }

        return new TopicKey(kind, domain, type, code);
    }

    /**
     * The server status sets both the initial checked state and the default value.
     */
    private CheckBoxPreference create(TopicSubscriptionStatus topic) {
        CheckBoxPreference preference = PreferenceCreator.createSwitch(getActivity(), topic.isStatus());
        preference.setKey(toKey(topic));
        preference.setTitle(topic.getLabel());
        preference.setDefaultValue(topic.isStatus());
        return preference;
    }

    /**
     * Fields parsed from a preference key by fromKey; type and code may be null.
     */
    private static class TopicKey {
        public String kind;
        public String domain;
        public String type;
        public String code;

        public TopicKey(String kind, String domain, String type, String code) {
            this.kind = kind;
            this.domain = domain;
            this.type = type;
            this.code = code;
        }
    }
}
