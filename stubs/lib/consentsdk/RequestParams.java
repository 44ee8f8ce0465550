// Stand-in for Google's User Messaging Platform (ConsentRequestParameters, renamed consentsdk): the parameters of a consent update.
package consentsdk;

public class RequestParams {
    final boolean underAge;

    RequestParams(boolean underAge) {
        this.underAge = underAge;
    }

    public static class Builder {
        private boolean underAge;

        public Builder setUnderAgeTag(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public RequestParams build() {
            return new RequestParams(underAge);
        }
    }
}
