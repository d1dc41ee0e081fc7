/*
 * STAND-IN for the ConfirmButton control: the first click runs actionPerformedEvent and arms the
 * button; a second click within TIMES seconds runs actionConfirmedEvent, otherwise it disarms.
 */
package com.stackoverphloo.confirmbutton;

import com.stackoverphloo.circlebutton.CircleButton;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class ConfirmButton extends CircleButton {

    public int TIMES = 5;
    public EventHandler<ActionEvent> actionPerformedEvent, actionConfirmedEvent;
    private final PauseTransition armed = new PauseTransition();

    public ConfirmButton() {
        armed.setOnFinished(e -> circle.setFill(Color.web("#1f93ff", 0.25)));
        setOnMouseClicked(e -> {
            if (armed.getStatus() == PauseTransition.Status.RUNNING) {
                armed.stop();
                circle.setFill(Color.web("#1f93ff", 0.25));
                fire(actionConfirmedEvent);
            } else {
                circle.setFill(Color.web("#ff3b1f", 0.5));
                armed.setDuration(Duration.seconds(TIMES));
                armed.playFromStart();
                fire(actionPerformedEvent);
            }
        });
    }
}
