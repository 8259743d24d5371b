// Stand-in of the IntelliJ Platform: BalloonBuilder.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
    BalloonBuilder setFadeoutTime(long fadeoutTime);

    Balloon createBalloon();
}
