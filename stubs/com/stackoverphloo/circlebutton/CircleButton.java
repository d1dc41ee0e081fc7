/*
 * STAND-IN for the CircleButton control: a round button with an icon whose click, press and
 * release run the handlers set on it.
 */
package com.stackoverphloo.circlebutton;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class CircleButton extends StackPane {

    public EventHandler<ActionEvent> clickedEvent, presedEvent, releasedEvent;
    protected final Circle circle = new Circle(16, Color.web("#1f93ff", 0.25));
    private final ImageView icon = new ImageView();

    public CircleButton() {
        circle.setStroke(Color.web("#1f93ff"));
        icon.setFitWidth(20);
        icon.setPreserveRatio(true);
        getChildren().addAll(circle, icon);
        setCursor(Cursor.HAND);
        setOnMouseClicked(e -> fire(clickedEvent));
        setOnMousePressed(e -> fire(presedEvent));
        setOnMouseReleased(e -> fire(releasedEvent));
    }

    public void setIconImmage(Image image) {
        icon.setImage(image);
    }

    protected void fire(EventHandler<ActionEvent> handler) {
        if (handler != null) {
            handler.handle(new ActionEvent(this, this));
        }
    }
}
