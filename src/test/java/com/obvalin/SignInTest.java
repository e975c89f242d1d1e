package com.obvalin;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void launchShowsLoginThenTheCodeSignsInToHome() {
        signInToHome();
    }
}
