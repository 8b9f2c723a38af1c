/* Stand-in for the JPush client (no registry serves it): the result of one push operation. */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Unlike the JPush class, nothing here ever sets checkTag, so getCheckTag always gives null.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private String alias;
    private Set<String> tags;
    private String checkTag;
    private String mobileNumber;

    JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    JPushMessage alias(String alias) {
        this.alias = alias;
        return this;
    }

    JPushMessage tags(Set<String> tags) {
        this.tags = tags;
        return this;
    }

    JPushMessage mobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias + ", tags=" + tags
                + ", mobileNumber=" + mobileNumber + "}";
    }
}
