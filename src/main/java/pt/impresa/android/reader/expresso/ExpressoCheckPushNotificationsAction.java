/*
 * Runnable that checks push-notification subscriptions and asks the user to turn them on, ending
 * by calling the onFinish callback. run() fetches the status on the io scheduler and reads it on
 * the main thread. If the device channel is off, it asks and then subscribes the device, followed
 * by the breaking-news topic. If only the topic is off, it asks and subscribes the topic;
 * otherwise it finishes at once. A collected context, an empty result, a request error, a No
 * answer or a dismissed prompt also lead to onFinish.
 */
package pt.impresa.android.reader.expresso;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.gcm.SubscriptionsStatus;
import pt.impresa.android.service.gcm.TopicSubscriptionStatus;

import retrofit.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpressoCheckPushNotificationsAction implements Runnable {

    private final Runnable onFinish;
    /**
     * Held weakly; run() goes straight to onFinish if the context has been collected.
     */
    private final WeakReference<Context> contextHolder;
    private final PushNotificationsService pushNotificationsService;

    public ExpressoCheckPushNotificationsAction(Context context, Runnable onFinish) {
        contextHolder = new WeakReference<>(context);
        pushNotificationsService = new PushNotificationsService(context);
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        final Context context = contextHolder.get();
        if(context == null) {
            onFinish();
            return;
        }

        BaseObserver<SubscriptionsStatus> observer = new BaseObserver<SubscriptionsStatus>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ExpressoCheckPushNotificationsAction.this.onFinish();
            }

            @Override
            public void onNext(SubscriptionsStatus subscriptions) {
                // defaultIfEmpty(null) below turns an empty stream into a single null item, so
                // this branch covers both a null status and no status.
                if(subscriptions == null) {
                    ExpressoCheckPushNotificationsAction.this.onFinish();
                } else {
                    boolean deviceSubscribed = false;
                    Map<String, Boolean> channels = subscriptions.getChannels();
                    if(channels != null) {
                        // The channel name is matched ignoring case, and a missing or null value
                        // counts as not subscribed.
                        for(String channelName : channels.keySet()) {
                            if("device".equalsIgnoreCase(channelName)) {
                                Boolean subscription = channels.get(channelName);
                                deviceSubscribed = subscription != null && subscription;
                                break;
                            }
                        }
                    }

                    boolean breakingNewsSubscribed = false;
                    List<TopicSubscriptionStatus> topics = subscriptions.getTopics();
                    if(topics != null) {
                        for (TopicSubscriptionStatus topic : topics) {
                            // Only the first breaking-news topic found is used; its status
                            // decides.
                            if ("breaking-news".equals(topic.getType())) {
                                breakingNewsSubscribed = topic.isStatus();
                                break;
                            }
                        }
                    }
                    // The device is checked first, and its subscription chains into the topic
                    // subscription, so one prompt covers both.
                    if(!deviceSubscribed) {
                        ILog.d("splash/push", "device is not subscribed - ask to subscribe");
                        choose(context, new Runnable() {
                            @Override
                            public void run() {
                                subscribeDevice();
                            }
                        });
                    } else if(!breakingNewsSubscribed) {
                        ILog.d("splash/push", "breaking-news is not subscribed - ask to subscribe");
                        choose(context, new Runnable() {
                            @Override
                            public void run() {
                                subscribeTopic();
                            }
                        });
                    } else {
                        ExpressoCheckPushNotificationsAction.this.onFinish();
                    }
                }
            }
        };
        // The result is delivered on the main thread because onNext may show a dialog.
        pushNotificationsService.getSubscriptions(context.getString(R.string.domain_expresso))
                .defaultIfEmpty(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Yes runs ok; No, or dismissing the prompt (back key, a tap outside), ends the flow through
     * onFinish.
     */
    private void choose(Context context, final Runnable ok) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Notificações")
                .setMessage("Tem as notificações desligadas. Deseja ativar neste equipamento?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ok.run();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onFinish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onFinish();
                    }
                })
                .show();
    }

    private void subscribeDevice() {
        ILog.d("check/push", "subscribe device");

        BaseObserver<Response<Void>> observer = new BaseObserver<Response<Void>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ExpressoCheckPushNotificationsAction.this.onFinish();
            }

            @Override
            public void onNext(Response<Void> voidResponse) {
                onDeviceSubscribed();
            }
        };
        // The result stays on io, since onNext only starts the topic request, and that request
        // moves its own result to the main thread.
        pushNotificationsService.updateChannelSubscriptionsStatus("expresso", "device", true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(observer);
    }

    private void subscribeTopic() {
        ILog.d("check/push", "subscribe topic");

        BaseObserver<Response<Void>> observer = new BaseObserver<Response<Void>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ExpressoCheckPushNotificationsAction.this.onFinish();
            }

            @Override
            public void onNext(Response<Void> voidResponse) {
                onTopicSubscribed();
            }
        };
        // The result arrives on the main thread, which is where onFinish then runs.
        pushNotificationsService.subscribeTopic("expresso", "breaking-news", null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void onDeviceSubscribed() {
        subscribeTopic();
    }

    private void onTopicSubscribed() {
        onFinish();
    }

    /**
     * A null callback is allowed; the finishing paths above all go through this method.
     */
    private void onFinish() {
        if(onFinish != null) {
            onFinish.run();
        }
    }
}
