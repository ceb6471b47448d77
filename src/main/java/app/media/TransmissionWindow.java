/*
 * Shows the transmitted media in the left side of a split pane and its attendees in the right
 * side. The constructor builds the Swing components, registers for player events and starts
 * realize. Player events are posted to the Swing event thread as ControllerEventTask instances
 * that read and write this window's package fields under lock. Callers register each RTP stream
 * with addTarget. Closing by button or window close runs doClose(true): releaseResources closes
 * the player, the statistics window and every target stream, then the frame is disposed and the
 * onClose callback runs.
 */
package app.media;

import com.uvc.gui.WindowLayoutUtil;
import com.uvc.gui.ContentPanel;
import com.uvc.gui.BaseFrame;
import com.uvc.gui.ToolBar;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import locale.ResourceBundleProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The window that shows the transmitted media next to the list of attendees
 * it is sent to over RTP.
 */
public class TransmissionWindow extends BaseFrame
        implements ActionListener, ControllerListener {

    Player player;
    Component controlPanel = null;
    Component visualComponent = null;

    private boolean active = true;
    boolean autoStart = true,
            repeat = true;

    Component cachingComponent = null;

    /**
     * Guards the player, its components and the video panel between event tasks and
     * releaseResources.
     */
    final Object lock = new Object();

    private Runnable onClose;

    private DefaultListModel attendeeModel;
    
    /**
     * Returned live by getTargets and passed to the statistics window, so both see later
     * additions.
     */
    private final ArrayList<StreamTarget> targets = new ArrayList<StreamTarget>();

    private StatisticsWindow statsWindow = null;

    private ResourceBundle resources = ResourceBundleProvider.getBundle(
            "Resources/Messenger/LocaleInfo");

    private JButton closeButton;
    private JLabel attendeeLabel;
    private JList attendeeList;
    JPanel videoPanel;
    private JPanel listPanel;
    private JScrollPane listScroll;
    JSplitPane splitPane;
    private JButton detailsButton;
    private ToolBar toolBar;

    public TransmissionWindow(Player player, String title, boolean autoStart,
            boolean repeat, Runnable onClose) {

        super(title);
        initComponents();
        WindowLayoutUtil.applyLayout(this, getClass());

        this.autoStart = autoStart;
        this.repeat = repeat;
        this.player = player;
        this.onClose = onClose;

        closeButton.setText(LocaleUtils.getString(
                "Resources/MainPackage/LocaleInfo", "Close"));
        closeButton.setActionCommand("CloseAction");
        closeButton.addActionListener(this);

        detailsButton.setActionCommand("DetailsButtonAction");
        detailsButton.addActionListener(this);
     
        setVisible(true);

        attendeeModel = new DefaultListModel();
        attendeeList.setModel(attendeeModel);

        // The listener is added before realize so the realize completion event reaches
        // controllerUpdate.
        player.addControllerListener(this);
        player.realize();
    }

    public void addTarget(StreamTarget target) {

        targets.add(target);
    }
    
    public ArrayList<StreamTarget> getTargets() {

        return targets;
    }
    
    public void addAttendee(Object person) {
    
        attendeeModel.addElement(person);
    }
    
    public void removeAttendee(Object person) {

        attendeeModel.removeElement(person);
    }
    
    private void initComponents() {
        splitPane = new JSplitPane();
        videoPanel = new ContentPanel(true);
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        attendeeList = new JList();
        attendeeLabel = new JLabel();
        toolBar = new ToolBar();
        detailsButton = new JButton();
        closeButton = new JButton();

        // Forwards window open and closing to onWindowOpened and onWindowClosing.
        addWindowListener(new WindowEventForwarder(this));

        // This divider position is later read as the editor width when the window is sized after
        // realize.
        splitPane.setDividerLocation(300);
        // A resize weight of 1.0 gives all extra width to the video side.
        splitPane.setResizeWeight(1.0);
        splitPane.setOneTouchExpandable(true);

        videoPanel.setLayout(new BorderLayout());
        splitPane.setLeftComponent(videoPanel);

        listPanel.setLayout(new BorderLayout());
        // A 1x1 minimum lets the divider collapse the attendee list fully.
        listPanel.setMinimumSize(new Dimension(1, 1));

        listScroll.setViewportView(attendeeList);

        listPanel.add(listScroll, BorderLayout.CENTER);
        attendeeLabel.setText(resources.getString("Attendee_List"));
        listPanel.add(attendeeLabel, BorderLayout.NORTH);
        splitPane.setRightComponent(listPanel);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        toolBar.setRollover(true);
        detailsButton.setText(resources.getString("Transmission_Statistics"));
        toolBar.add(detailsButton);
        toolBar.add(closeButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        setBounds(0, 0, 500, 300);
    }

   
    private void showStatistics(ActionEvent evt) {
        
        // The statistics window is created on first use and then reused until releaseResources
        // disposes it.
        if (statsWindow == null) {
            statsWindow = new StatisticsWindow(this, targets);
        }

        statsWindow.setVisible(true);
        statsWindow.toFront();
    }

    void onWindowOpened(WindowEvent e) {
   
    }

    void onWindowClosing(WindowEvent e) {

        doClose(true);
    }

    /**
     * With closeStreams false the player and RTP streams stay open and only the frame is disposed.
     * The onClose callback runs after disposal in both cases.
     */
    public void doClose(boolean closeStreams) {

        if (closeStreams) {
            releaseResources();
        }

        dispose();

        if (onClose != null) {
            onClose.run();
        }
    }

    private void releaseResources() {

        synchronized (lock) {
            
            if (visualComponent != null) {
                videoPanel.remove(visualComponent);
                visualComponent = null;
            }

            if (controlPanel != null) {
                videoPanel.remove(controlPanel);
                controlPanel = null;
            }

            // Failures closing the player or statistics window are logged, and release goes on to
            // the streams.
            try {
                
                if (player != null) {
                    player.close();
                }

                if (statsWindow != null) {
                    statsWindow.dispose();
                    statsWindow = null;
                }
            } catch (Throwable ex) {
                UVCLogger.error(ex, null, true);
            }

            synchronized (targets) {
                
                // For each target, the send stream is closed before its manager drops its targets
                // and is disposed. A failure is logged, and the loop moves to the next target. The
                // list is cleared afterwards.
                for (StreamTarget t : targets) {
                    try {
                        t.sendStream.close();
                        t.manager.removeTargets("Transmission terminated");
                        t.manager.dispose();
                    } catch (Throwable ex) {
                        UVCLogger.error(ex, null, true);
                    }
                }

                targets.clear();
            }
        }
    }

    @Override
    public void controllerUpdate(ControllerEvent evt) {

        // Player events arrive on the media framework's thread; handling is moved to the Swing
        // event thread because it changes Swing components.
        SwingUtilities.invokeLater(new ControllerEventTask(this, evt));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        String command = evt.getActionCommand();

        // The commands are the strings set on the two buttons in the constructor.
        if (command == "CloseAction") {
            doClose(true);
        } else if (command == "DetailsButtonAction") {
            showStatistics(evt);
        }
    }
}
