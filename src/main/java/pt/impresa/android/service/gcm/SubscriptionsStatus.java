/*
 * Serves both for reading a device's state and for partial updates. Only null is dropped when
 * writing: an empty map or list is still sent, as {} or [].
 */
package pt.impresa.android.service.gcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * A device's subscriptions under one topic domain: channel flags by name and the topics. Null
 * fields are left out when written, so a PATCH body carries only what was set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionsStatus {
    /**
     * The values are boxed Booleans, so an entry may hold null; NON_NULL tests only the map
     * itself, not the entries inside it.
     */
    private Map<String, Boolean> channels;
    private List<TopicSubscriptionStatus> topics;

    public Map<String, Boolean> getChannels() {
        return channels;
    }

    public void setChannels(Map<String, Boolean> channels) {
        this.channels = channels;
    }

    public List<TopicSubscriptionStatus> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicSubscriptionStatus> topics) {
        this.topics = topics;
    }
}
