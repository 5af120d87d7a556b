/*
 * Finds the newest published issue of a publication and loads it with full segment details in
 * three chained stages: list the two most recent issues, fetch the chosen issue's segments, then
 * fetch each segment's sections. onBefore runs synchronously in execute. onAfter receives the
 * issue once its segment list has been replaced with the detailed segments, and a failure in any
 * stage goes to onError instead. Each stage's subscription is added to the returned
 * CompositeSubscription when that stage starts, so unsubscribing the composite cancels the running
 * stage and, under CompositeSubscription's rules, unsubscribes at once any stage added afterwards.
 */
package pt.impresa.android.reader.expresso.leitor.request;

import java.util.List;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LatestIssueDetailsRequest implements IRequest<String, Subscription> {

    private final IdpService serviceIdp;
    /**
     * May be null; every callback checks it before use.
     */
    private final RequestListener<IDPIssue> listener;

    public LatestIssueDetailsRequest(IdpService serviceIdp, RequestListener<IDPIssue> listener) {
        this.serviceIdp = serviceIdp;
        this.listener = listener;
    }

    @Override
    public Subscription execute(String domainCode) {
        CompositeSubscription cs = new CompositeSubscription();
        if (listener != null) {
            listener.onBefore();
        }
        try {
            // Asks for two issues starting at offset 0, so only those two are candidates for the
            // latest published issue.
            Subscription issuesSubscription = serviceIdp.getIssues(domainCode, 2, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<IDPIssue.IDPIssuesResponse, Observable<IDPIssue>>() {
                        // Runs on the main thread, because observeOn comes before flatMap; it
                        // wraps the chosen issue in a one-item Observable.
                        @Override
                        public Observable<IDPIssue> call(IDPIssue.IDPIssuesResponse idpIssues) {
                            return Observable.just(findLatest(idpIssues));
                        }

                        // Returns the first published issue in the order the response lists them,
                        // or null when none of them is published; the response is iterated as a
                        // List.
                        private IDPIssue findLatest(List<IDPIssue> idpIssues) {
                            for (IDPIssue issue : idpIssues) {
                                if (issue.isPublished()) {
                                    return issue;
                                }
                            }
                            return null;
                        }
                    })
                    .subscribe(new BaseObserver<IDPIssue>() {
                        // Errors from listing issues arrive on the main thread, where the listener
                        // touches views.
                        @Override
                        public void onError(Throwable e) {
                            ILog.e(e.getMessage(), e);
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }

                        @Override
                        public void onNext(final IDPIssue idpIssue) {
                            // Uses the chosen issue's absolute URI as it is, so it must start with
                            // a slash for IdpService's split; unlike IssueDetailsRequest, no slash
                            // is added here.
                            Subscription issueSubscription = serviceIdp.getIssueSegments(idpIssue.getAbsoluteUri()
                                    .toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseObserver<IDPIssue>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            ILog.e(e.getMessage(), e);
                                            if (listener != null) {
                                                listener.onError(e);
                                            }
                                        }

                                        // The parameter below shadows the outer idpIssue: it is
                                        // the freshly fetched issue with its segments, and it is
                                        // the object later handed to onAfter.
                                        @Override
                                        public void onNext(final IDPIssue idpIssue) {
                                            // Same per-segment sequence as in IssueDetailsRequest:
                                            // one request per segment, in order, collected into a
                                            // single list before anything reaches the listener.
                                            Subscription segmentsSubscription = Observable.from(idpIssue.getSegments())
                                                    .subscribeOn(Schedulers.io())
                                                    .concatMap(new Func1<IDPSegment, Observable<IDPSegment>>() {
                                                        @Override
                                                        public Observable<IDPSegment> call(IDPSegment idpSegment) {
                                                            return serviceIdp
                                                                    .getSegmentSections(idpSegment.getAbsoluteUri().toString())
                                                                    .observeOn(Schedulers.io())
                                                                    .subscribeOn(Schedulers.io());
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
                                                            idpIssue.setSegments(idpSegments);
                                                            if (listener != null) {
                                                                listener.onAfter(idpIssue);
                                                            }
                                                        }
                                                    });
                                            // Added only once the segments arrive; if the
                                            // composite returned by execute was already
                                            // unsubscribed, this stage is cancelled immediately.
                                            cs.add(segmentsSubscription);
                                        }
                                    });
                            cs.add(issueSubscription);
                        }
                    });
            cs.add(issuesSubscription);
        } catch (Exception e) {
            // Only failures while building the first stage land here; they are logged without
            // calling the listener.
            ILog.e("latest-issue", "catch: " + e.getLocalizedMessage(), e);
        }
        return cs;
    }

}
