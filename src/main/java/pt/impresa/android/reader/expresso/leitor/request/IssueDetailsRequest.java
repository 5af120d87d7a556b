/*
 * Loads one issue with full segment details in two stages. First the issue is fetched; then each
 * of its segments is fetched for its sections, and the results replace the issue's segment list
 * before the listener's onAfter receives the issue. The listener gets onBefore synchronously
 * inside execute, then either onAfter or onError on the main thread. The returned
 * CompositeSubscription holds both stages, so unsubscribing it cancels whatever is still running.
 */
package pt.impresa.android.reader.expresso.leitor.request;

import java.util.List;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class IssueDetailsRequest implements IRequest<String, Subscription> {

    private final IdpService serviceIdp;
    /**
     * May be null; every callback checks it before use.
     */
    private RequestListener<IDPIssue> listener;

    public IssueDetailsRequest(IdpService serviceIdp, RequestListener<IDPIssue> listener) {
        this.serviceIdp = serviceIdp;
        this.listener = listener;
    }

    @Override
    public Subscription execute(String absoluteIssueUri) {
        CompositeSubscription cs = new CompositeSubscription();
        if (listener != null) {
            listener.onBefore();
        }
        final Scheduler io = Schedulers.io();
        // IdpService splits the URI on slashes and reads fixed indices, so a missing leading slash
        // is added: dc/issue becomes /dc/issue.
        String issueUri = absoluteIssueUri.startsWith("/") ? absoluteIssueUri : "/" + absoluteIssueUri;
        // Catches only exceptions thrown while building and subscribing the chain; these are
        // logged without calling the listener.
        try {
            Subscription issueSubscription = serviceIdp.getIssueSegments(issueUri)
                    .subscribeOn(io)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<IDPIssue>() {
                        // Runs on the main thread, like the segment stage below, since the
                        // listener touches views.
                        @Override
                        public void onError(Throwable e) {
                            ILog.e(e.getMessage(), e);
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }

                        @Override
                        public void onNext(final IDPIssue idpIssue) {
                            // concatMap fetches segments one at a time and keeps their order.
                            // toList emits only once all of them succeed, so a single failing
                            // segment skips onAfter. An issue without segments yields an empty
                            // list, and onAfter still runs. The stage joins the returned composite,
                            // so unsubscribing it also cancels this stage.
                            cs.add(Observable.from(idpIssue.getSegments())
                                    .subscribeOn(io)
                                    .concatMap(new Func1<IDPSegment, Observable<IDPSegment>>() {
                                        @Override
                                        public Observable<IDPSegment> call(IDPSegment idpSegment) {
                                            // Each segment's absolute URI is passed as it is,
                                            // without the slash normalization applied to the issue
                                            // URI, and it must hold domain, issue and segment
                                            // pieces.
                                            return serviceIdp.getSegmentSections(idpSegment.getAbsoluteUri().toString())
                                                    .observeOn(io)
                                                    .subscribeOn(io);
                                        }
                                    })
                                    .toList()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseObserver<List<IDPSegment>>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            ILog.e(e.getMessage(), e);
                                            if (listener != null) {
                                                listener.onError(e);
                                            }
                                        }

                                        @Override
                                        public void onNext(List<IDPSegment> idpSegments) {
                                            // The detailed segments, in their original order,
                                            // replace the issue's own list, so the listener
                                            // receives the same issue object with its sections
                                            // filled in.
                                            idpIssue.setSegments(idpSegments);
                                            if (listener != null) {
                                                listener.onAfter(idpIssue);
                                            }
                                        }
                                    }));
                        }
                    });
            // Added once subscribe returns; the segment stage is added later, from onNext, when
            // the issue arrives.
            cs.add(issueSubscription);
        } catch (Exception e) {
            ILog.e("issue-details", "catch: " + e.getLocalizedMessage(), e);
        }
        return cs;
    }
}
