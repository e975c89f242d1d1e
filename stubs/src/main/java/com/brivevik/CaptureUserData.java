package com.brivevik;

// Stand-in for the bundled chat SDK's user record: the chat service that would read it is not
// rebuilt, so it keeps nothing.
public class CaptureUserData {

    private CaptureUserData() {
    }

    public static class Builder {

        public Builder userUniqueKey(String userUniqueKey) {
            return this;
        }

        public Builder fullName(String fullName) {
            return this;
        }

        public Builder email(String email) {
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            return this;
        }

        public CaptureUserData build() {
            return new CaptureUserData();
        }
    }
}
