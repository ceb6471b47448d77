/*
 * Applies one media player event to a transmission window, running on the Swing event thread when
 * posted by the window's controllerUpdate. Each run holds the window's lock, the same monitor its
 * resource release takes. It updates the window's shared player, component and caching fields and
 * the video panel. Realize completion builds and sizes the video area and, with autoStart, asks
 * for prefetch. Prefetch completion then starts playback, end of media restarts it when repeating,
 * an error closes the window, and a closed event clears the shared fields.
 */
package app.media;

import com.sun.media.controls.MonitorAdapter;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.ItemEvent;

import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.Control;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;
import javax.media.control.MonitorControl;
import javax.media.format.FormatChangeEvent;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A new task is made for each event, so events are applied one at a time in the order they were
 * posted.
 */
class ControllerEventTask implements Runnable {

    final ControllerEvent event;
    final TransmissionWindow window;

    ControllerEventTask(TransmissionWindow window, ControllerEvent event) {
        
        this.window = window;
        this.event = event;
    }

    @Override
    public void run() {

        synchronized (window.lock) {
            
            // Player was realized. 
            if (event instanceof RealizeCompleteEvent) {

                // The download progress component added by a caching event is dropped once the
                // player is realized, so it does not share the center with the video.
                if (window.cachingComponent != null) {
                    window.videoPanel.remove(window.cachingComponent);
                }

                // Get the visual component. 
                window.visualComponent = window.player.getVisualComponent();
                if (window.visualComponent != null) {
                    window.videoPanel.add(window.visualComponent,
                            BorderLayout.CENTER);
                } else {
                    // Instead of a visual component, the player may have a
                    // MonitorControl.
                    MonitorControl mc = (MonitorControl) window.player.
                            getControl("javax.media.control.MonitorControl");

                    if (mc != null) {

                        // Every control that is a MonitorAdapter is enabled, and its control panel
                        // is stacked vertically into one panel that takes the visual component's
                        // place.
                        Control[] controls = window.player.getControls();
                        JPanel panel = new JPanel();

                        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

                        boolean suppressAudio;
                        for (int i = 0; i < controls.length; i++) {
                        
                            if (!(controls[i] instanceof MonitorAdapter)) {
                                continue;
                            }
                        
                            mc = (MonitorControl) controls[i];
                            mc.setEnabled(true);

                            if (mc.getControlComponent() == null) {
                                continue;
                            }

                            suppressAudio = false;

                            Component[] subComponents = ((Panel) mc.
                                    getControlComponent()).getComponents();

                            // If a monitor's panel holds a checkbox labelled Monitor Audio, the
                            // box is unchecked and an item event is dispatched on it so its
                            // listeners react. That monitor's whole panel is then left out of the
                            // stack.
                            for (int j = 0; j < subComponents.length; j++) {

                                if (subComponents[j] instanceof Checkbox) {
                                
                                    Checkbox subComponent = (Checkbox) subComponents[j];
                                    if (subComponent.getLabel().equals("Monitor Audio")) {
                                        suppressAudio = true;
                                        subComponent.setState(false);
                                        subComponent.dispatchEvent(
                                                new ItemEvent(subComponent,
                                                ItemEvent.ITEM_STATE_CHANGED,
                                                null, ItemEvent.SELECTED));
                                    }
                                }
                            }

                            if (!suppressAudio) {
                                panel.add(mc.getControlComponent());
                            }
                        }

                        window.visualComponent = panel;
                        window.videoPanel.add(window.visualComponent,
                                BorderLayout.CENTER);
                    }
                }

                // Width is the video width; height is the video plus control panel height, each
                // raised to at least 200. The divider position and margins of 20 and 60 are added.
                // A 320x240 video, a 30 pixel control panel and the divider at 300 give 640 by
                // 330; no video and no controls give 520 by 260.
                int width = 0,
                        height = 0,
                        editorWidth = 0;

                if (window.visualComponent != null) {
                    width = window.visualComponent.getPreferredSize().width;
                    height = window.visualComponent.getPreferredSize().height;
                }

                editorWidth = window.splitPane.getDividerLocation();

                window.controlPanel = window.player.getControlPanelComponent();
                
                if (window.controlPanel != null) {
                    window.videoPanel.add(window.controlPanel,
                            BorderLayout.SOUTH);
                    height += window.controlPanel.getPreferredSize().height;
                }

                if (width < 200) {
                    width = 200;
                }
            
                if (height < 200) {
                    height = 200;
                }

                window.setSize(new Dimension(width + editorWidth + 20, height + 60));
                window.validate();

                // Prefetching here leads to the PrefetchCompleteEvent branch, which starts
                // playback.
                if (window.autoStart) {
                    window.player.prefetch();
                }

            } else if (event instanceof PrefetchCompleteEvent) {

                // The null check covers a closed event handled earlier, and the target state check
                // skips start when the player is already headed to Started.
                if (window.autoStart && window.player != null &&
                        window.player.getTargetState() != Player.Started) {
                    
                    window.player.start();
                }

            } else if (event instanceof EndOfMediaEvent) {

                // Rewinding to zero and starting again loops the media while repeat is set;
                // otherwise playback stops at the end.
                if (window.repeat) {
                    window.player.setMediaTime(new Time(0L));
                    window.player.start();
                }

            } else if (event instanceof ControllerErrorEvent) {

                System.err.println("Received controller error");
                // doClose takes the window lock again in releaseResources, which works because
                // Java monitors are reentrant for the thread holding them.
                window.doClose(true);

            } else if (event instanceof FormatChangeEvent) {

                // Each new component is swapped in only when it differs from the one shown; the
                // visual one goes to the layout's center.
                Component oldComponent = window.visualComponent;
                window.visualComponent = window.player.getVisualComponent();
            
                if (window.visualComponent != null &&
                        oldComponent != window.visualComponent) {
                    
                    window.videoPanel.remove(oldComponent);
                    window.videoPanel.add(window.visualComponent);
                }

                oldComponent = window.controlPanel;
                window.controlPanel = window.player.getControlPanelComponent();
            
                if (window.controlPanel != null &&
                        oldComponent != window.controlPanel) {
                   
                    window.videoPanel.remove(oldComponent);
                    window.videoPanel.add(window.controlPanel,
                            BorderLayout.SOUTH);
                }

            } else if (event instanceof ControllerClosedEvent) {
                
                // Nulling player here makes later prefetch events skip starting.
                window.videoPanel.removeAll();
                window.player = null;
                window.visualComponent = null;
                window.controlPanel = null;

            } else if (event instanceof CachingControlEvent) {
                
                CachingControl cc = ((CachingControlEvent) event).getCachingControl();

                // Only the first caching event that yields a component adds it. The control
                // component is preferred, with the progress bar as fallback.
                if (cc != null && window.cachingComponent == null) {
                    window.cachingComponent = cc.getControlComponent();

                    if (window.cachingComponent == null) {
                        window.cachingComponent = cc.getProgressBarComponent();
                    }

                    if (window.cachingComponent != null) {
                        window.videoPanel.add(window.cachingComponent);
                        window.validate();
                    }
                }
            }
        }
    }
}
