/*
 * FXML controller for the main view that shows and hides two overlay hints, a global "sorry"
 * message and a welcome prompt, with a combined fade, scale and spin animation. The two message
 * methods fill the global hint's texts from the message catalog before delegating to showHint, and
 * clicking the global hint hides it again. Each hint's latest animation is kept in a map so that a
 * new show or hide stops the previous one first. The welcome hint's buttons either switch the
 * stage to fullscreen or animate the hint away.
 */
package com.solvato.jukebox.main.controller;

import com.bley.javax.swing.SwingFactory_HC;
import com.solvato.jukebox.main.view.ProgressIndicatorMessagePane;
import com.solvato.jukebox.util.UMController_AC;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.tbee.javafx.scene.layout.fxml.MigPane;

public class MainViewController extends UMController_AC
{
  @FXML
  public ProgressIndicatorMessagePane progressIndicatorMessagePane;

  @FXML
  public MigPane globalHint;

  @FXML
  public MigPane globalHintContent;

  @FXML
  public Text globalHintHeadline;
  
  @FXML
  public Text globalHintText;

    @FXML
    public MigPane welcomeHint;

    @FXML
    public MigPane welcomeHintContent;

    /**
     * The last transition started for each hint, stopped when the next one starts.
     */
    private final Map<Node, ParallelTransition> hintTransitions = new HashMap<>();

  public void initialize(URL url, ResourceBundle resourceBundle)
  {
    // The hide path leaves the texts untouched, so a click dismisses either message.
    globalHint.setOnMouseClicked(new EventHandler<MouseEvent>()
    {
      @Override
      public void handle(MouseEvent event)
      {
        showAlreadyPlayedHint(false);
      }
    });
  }

  public void showGlobalHint(boolean show)
  {
    showHint(globalHint, globalHintContent, show);
  }

    private void showHint(Node dialogNode, Node contentNode, boolean show) {
        // A fade-out still running would hide the hint shown again after it.
        ParallelTransition previous = hintTransitions.remove(dialogNode);
        if (previous != null) {
            previous.stop();
        }
        // Showing fades the hint from its current opacity to 1 over 350 ms, while the content
        // grows from zero size and spins one full turn in 200 ms.
        if (show) {
            FadeTransition t = new FadeTransition(Duration.millis(350), dialogNode);
            t.setToValue(1);

            ScaleTransition st = new ScaleTransition(Duration.millis(350), contentNode);
            st.setFromX(0);
            st.setFromY(0);
            st.setFromZ(0);

            st.setToX(1);
            st.setToY(1);
            st.setByZ(1);

            RotateTransition rt = new RotateTransition(Duration.millis(200), contentNode);
            rt.setToAngle(360);
            rt.setFromAngle(0);

            ParallelTransition pt = new ParallelTransition(t, st, rt);
            hintTransitions.put(dialogNode, pt);
            pt.play();
            // Made visible right after play starts, so the fade-in is seen instead of the hint
            // staying hidden.
            dialogNode.setVisible(true);
        } else {
            FadeTransition t = new FadeTransition(Duration.millis(200), dialogNode);
            t.setToValue(0);

            // Visibility is switched off only when the 200 ms fade completes. A show that starts
            // before then stops this transition, so this handler never runs and the hint stays
            // visible.
            t.setOnFinished(event -> dialogNode.setVisible(false));

            ScaleTransition st = new ScaleTransition(Duration.millis(200), contentNode);
            st.setToX(0);
            st.setToY(0);
            st.setByZ(0);


            RotateTransition rt = new RotateTransition(Duration.millis(200), contentNode);
            rt.setToAngle(0);
            rt.setFromAngle(360);

            ParallelTransition pt = new ParallelTransition(t, st, rt);
            hintTransitions.put(dialogNode, pt);
            pt.play();
        }
    }

  @Override
  public void initView()
  {
  }

  public ProgressIndicatorMessagePane getProgressIndicatorMessagePane()
  {
    return progressIndicatorMessagePane;
  }

  public void showAlreadyPlayedHint(boolean show)
  {
    if (show)
    {
      // Texts are looked up by message id, and invalidateGrid makes the MigPane lay out again for
      // the new text lengths; the already-in-playlist variant below does the same.
      globalHintHeadline.setText(SwingFactory_HC.getInstance().createMessageNew("jukebox/message[@id='sorry']") + " ");
      globalHintText.setText(SwingFactory_HC.getInstance().createMessageNew("jukebox/message[@id='track_last_3_days']"));
      globalHintContent.invalidateGrid();
    }
    
    showGlobalHint(show);
  }
  
  public void showAlreadyInPlaylistHint(boolean show)
  {
      if (show)
      {
          globalHintHeadline.setText(SwingFactory_HC.getInstance().createMessageNew("jukebox/message[@id='sorry']") + " ");
          globalHintText.setText(SwingFactory_HC.getInstance().createMessageNew("jukebox/message[@id='track_already_in_playlist']"));
          globalHintContent.invalidateGrid();
      }

      showGlobalHint(show);
  }

    public void handleUseFullscreenMode(ActionEvent actionEvent) {
        // Hidden at once without animation before fullscreen toggles, unlike the window-mode
        // button, which fades the hint out.
        welcomeHint.setVisible(false);
        JukeboxManager.getInstance().getJukeBoxStage().toggleFullscreen();
    }

    public void handleUseWindowMode(ActionEvent actionEvent) {
       showHint(welcomeHint, welcomeHintContent, false);
    }
}
