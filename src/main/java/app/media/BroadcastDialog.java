/*
 * Builds a dialog that turns a capture device or a media file into an outgoing broadcast. The
 * constructor loads saved settings into the radio buttons, check boxes and file field, and scans
 * the registered capture devices for audio and video formats. When the user accepts, applyAndClose
 * creates a JMF Processor from the chosen source and moves it to Configured and then Realized
 * through waitForState. It then dispatches on outputType to RTP transmission, saving to a file or
 * an on-screen preview. Changing the source, the file text or the capture options releases the
 * current processor, so the next apply builds a fresh one from the new choices. The processor, its
 * input data source and the data sink are shared fields that releaseProcessor, stopAndRelease and
 * closeDataSink tear down.
 */
package app.media;

import com.sun.media.ui.PlayerWindow;
import com.sun.media.util.JMFI18N;
import com.uvc.gui.WindowLayoutUtil;
import com.uvc.ui.HeaderPanel;
import com.uvc.gui.MessageDialogs;
import com.uvc.gui.ContentPanel;
import com.uvc.gui.CheckBoxControl;
import com.uvc.ui.BaseDialog;
import com.uvc.gui.FileChooser;
import com.uvc.gui.RadioButtonControl;
import com.uvc.gui.TextFieldControl;
import com.uvc.ui.wizard.HeaderBanner;
import com.uvc.gui.components.ButtonBar;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.utils.UVCLogger;

import help.HelpDialog;

import locale.ResourceBundleProvider;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.control.MonitorControl;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for processor events, data-sink events and edits to the file name
 * field, so those callbacks all work on the same processor, dataSource and dataSink fields.
 */
public class BroadcastDialog extends BaseDialog
        implements ControllerListener, DataSinkListener, DocumentListener {

    /**
     * Localized labels that double as output-type keys: applyAndClose compares outputType to them
     * with equals, checking file, then network, then screen, and the first match wins.
     */
    public static final String TYPE_FILE = JMFI18N.getResource("jmstudio.export.type.file");
    public static final String TYPE_NETWORK = JMFI18N.getResource("jmstudio.export.type.network");
    public static final String TYPE_SCREEN = JMFI18N.getResource("jmstudio.export.type.screen");
    public static final String TYPE_OTHER = JMFI18N.getResource("jmstudio.export.type.other");
    /**
     * Default output type, equal to the network label.
     */
    public static final String TYPE_DEFAULT = TYPE_NETWORK;

    /**
     * Cached capture settings dialog, built with the check box states current at creation time.
     * createProcessor and onCaptureOptions reuse it until resetCapture or transmitOverRtp sets it
     * back to null.
     */
    CaptureSettingsDialog captureSelector = null;
    /**
     * Holds the processor for track format selection; applyPendingChanges hands it each new
     * processor, and releaseProcessor clears it again.
     */
    private PreviewManager previewManager = null;
    /**
     * Content type of the last data source, normalized through ContentDescriptor by
     * createProcessor; null before then or when the source reports none.
     */
    private String contentType = null;
    /**
     * Input of the current processor. disconnectSource disconnects it and clears it, either from
     * releaseProcessor or when creating the processor fails.
     */
    private DataSource dataSource = null;
    private Frame parentFrame;
    MediaPlugin settings;
    private Runnable onClose;
    /**
     * Set by the window-closing handler; finishDialog disposes the dialog only when this is true.
     */
    private boolean windowClosed = false;
    /**
     * Destination hosts for RTP sessions. A multicast session is used only when multicastAddress
     * is non-null and the multicast box is ticked; otherwise unicastAddress is used, even if it is
     * null.
     */
    private String multicastAddress;
    private String unicastAddress;

    /**
     * Set when a new processor is attached; applyPendingChanges then passes it to previewManager
     * and clears both flags.
     */
    protected boolean processorChanged = false;
    protected boolean outputChanged = false;

    /**
     * Processor for the current source; null whenever no source is prepared or a state change
     * failed.
     */
    protected Processor processor = null;
    protected OutputFileNamer fileNamer;
    protected String outputType = null;
    protected DataSink dataSink = null;
    protected TransmissionWindow broadcastWindow = null;

    /**
     * Tracks actually sent by the last transmitOverRtp run; reset to zero at the start of each
     * run.
     */
    private int videoTrackCount;
    private int audioTrackCount;
    private PluggablePanelInterface pluggablePanel;
    private int mode;
    /**
     * All capture devices known to CaptureDeviceManager, read once in the constructor.
     */
    private Vector captureDevices = null;
    /**
     * True when at least one device lists a format of that kind; these flags gate the video and
     * audio check boxes.
     */
    private boolean hasVideoFormat = false;
    private boolean hasAudioFormat = false;
    private ResourceBundle messengerStrings
            = ResourceBundleProvider.getBundle("Resources/Messenger/LocaleInfo");
    private ResourceBundle mainStrings
            = ResourceBundleProvider.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Monitor that waitForState waits on; the wait only ends when another thread calls notify on
     * this object or the thread is interrupted.
     */
    final Object processorLock = new Object();

    /**
     * Reset to false by waitForState before each transition and checked while it waits; a true
     * value ends the wait and makes waitForState return false.
     */
    boolean transitionDone = false;

    public BroadcastDialog(Frame parent, boolean modal, MediaPlugin settings, PluggablePanelInterface p, int mode) {
        super(parent, modal);
        // The wait cursor on the parent stays up while devices are scanned and the layout is
        // built; it is cleared on the last line of the constructor.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        initComponents();
        parentFrame = parent;
        this.settings = settings;
        this.pluggablePanel = p;
        this.mode = mode;

        String source = null;
        if (this.settings != null) {
            source = this.settings.getTransmitSource();
        }
        if (source != null) {
            // Strips a leading file scheme, in any case, so the field shows a plain path:
            // "FILE:/tmp/a.mov" becomes "/tmp/a.mov". index > 0 keeps a string that starts with
            // ':' unchanged.
            int index = source.indexOf(':');
            if (index > 0 && source.substring(0, index).equalsIgnoreCase("file")) {
                source = source.substring(index + 1);
            }
            // Filled before the document listener is registered below, so loading the saved text
            // does not call releaseProcessor.
            fileNameField.setText(source);
        }
        previewManager = new PreviewManager(this, false);
        // Adds RTP output to the content types the preview manager offers, converted from the MIME
        // form into ContentDescriptor's package-name form.
        String[] additionalContents = new String[1];
        additionalContents[0] = ContentDescriptor.mimeTypeToPackageName("raw.rtp");
        previewManager.setAllowedContentTypes(additionalContents);

        fileNamer = new OutputFileNamer();

        //broadcast destination is fixed as network;
        outputType = TYPE_NETWORK;

        // A null format asks JMF for every registered capture device, whatever its formats. A null
        // list counts as zero devices.
        captureDevices = CaptureDeviceManager.getDeviceList(null);
        int devCount = (captureDevices == null) ? 0 : captureDevices.size();
        for (int i = 0; i < devCount; i++) {
            CaptureDeviceInfo info = (CaptureDeviceInfo) captureDevices.elementAt(i);
            Format formats[] = info.getFormats();
            // Scans every format of every device. One VideoFormat anywhere sets hasVideoFormat,
            // and one AudioFormat sets hasAudioFormat.
            for (int j = 0; j < formats.length; j++) {
                if (formats[j] instanceof VideoFormat) {
                    hasVideoFormat = true;
                }
                if (formats[j] instanceof AudioFormat) {
                    hasAudioFormat = true;
                }
            }
        }
        // From here on, any edit to the file path releases the processor through onDocumentChange.
        fileNameField.getDocument().addDocumentListener(this);
        if (pluggablePanel != null) {
            // The pluggable panel gets the dialog twice as its arguments and is inserted at index
            // 0, so it becomes the first tab.
            pluggablePanel.initialize(this, this);
            tabbedPane.insertTab(pluggablePanel.getTitle(), null, pluggablePanel.getPanel(), null, 0);
        }
        if (this.settings != null) {
            //update UI, set settings only if the sources are available
            if (hasAudioFormat) {
                FormatSettings audioSettings = this.settings.getAudioDevice();
                if (audioSettings != null) {
                    if (audioSettings.enabled) {
                        audioCheckBox.setSelected(true);
                    }
                }
            }
            if (hasVideoFormat) {
                FormatSettings videoSettings = this.settings.getVideoDevice();
                if (videoSettings != null) {
                    if (videoSettings.enabled) {
                        videoCheckBox.setSelected(true);
                    }
                }
            }
            Integer intValue = this.settings.getTransmitSourceType();
            // A missing saved type counts as 0 and selects capture; any value other than 0 or 1
            // leaves both radios unselected.
            int sourceType = 0;
            if (intValue != null) {
                sourceType = intValue.intValue();
            }
            // 0 = capture device, 1 = file
            if (sourceType == 0) {
                captureRadio.setSelected(true);
            } else if (sourceType == 1) {
                fileRadio.setSelected(true);
            }
        }
        // With the static captureEnabled flag off, the user cannot turn multicast on.
        if (!MediaPlugin.captureEnabled) {
            multicastCheckBox.setEnabled(false);
        }
        // Banner at the top, the shared button bar at the bottom, and the tabbed pane from
        // initComponents in the center.
        Icon icon = new ImageIcon(getClass().getResource("/Icons/Radar.gif"));
        getContentPane().add(new HeaderBanner(null, messengerStrings.getString("You_can_broadcast_captured_or_file_media_to_specified_users"), icon), BorderLayout.NORTH);
        getContentPane().add(new ButtonBar(this, true), BorderLayout.SOUTH);
        WindowLayoutUtil.applyLayout(this, true, true);
        parent.setCursor(null);
    }

    /**
     * Pre-sets the video and audio channel settings.
     */
    public void setSourceSelection(boolean audio, boolean video) {
        // Pre-set the source type to be capture.
        if (!captureRadio.isSelected()) {
            captureRadio.setSelected(true);
        }
        // Applied even without a matching device. The boxes are only enabled through
        // onSourceToggled, which checks hasVideoFormat and hasAudioFormat.
        videoCheckBox.setSelected(video);
        audioCheckBox.setSelected(audio);
    }

    public boolean hasAudioSource() {
        return hasAudioFormat;
    }

    public boolean hasVideoSource() {
        return hasVideoFormat;
    }

    public String getContentType() {
        return contentType;
    }

    private void disconnectSource() {
        // Does nothing when no source exists, so repeated releases are harmless. A failing
        // disconnect is logged and the field is still cleared.
        if (dataSource == null) {
            return;
        }
        try {
            dataSource.disconnect();
        } catch (Throwable e) {
            UVCLogger.error(e, null, true);
        }
        dataSource = null;
    }

    public TransmissionWindow getBroadcastWindow() {
        return broadcastWindow;
    }

    /**
     * Run by finishDialog on every close, accepted or not.
     */
    void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    /**
     * Must be called before applyAndClose in network mode, because transmitOverRtp reads these
     * fields when it creates each session.
     */
    public void setAddresses(String unicastAddress, String multicastAddress) {
        this.unicastAddress = unicastAddress;
        this.multicastAddress = multicastAddress;
    }

    /**
     * Valid only after a successful transmitOverRtp; stays 0 before that.
     */
    public int getVideoTrackCount() {
        return videoTrackCount;
    }

    public int getAudioTrackCount() {
        return audioTrackCount;
    }

    public boolean isMulticast() {
        return multicastCheckBox.isSelected();
    }

    // The real business about broadcasting and saving to a file are here *****
    private boolean transmitOverRtp() {
        // Sends each enabled track of the realized processor over its own RTP session. Returns
        // true only if at least one send stream started; on every failure path it releases the
        // processor.
        String audioLabel = JMFI18N.getResource("jmstudio.export.targetnw.audio");
        String videoLabel = JMFI18N.getResource("jmstudio.export.targetnw.video");
        if (processor == null) {
            return false;
        }
        // Zero out the optional captureSelector after it
        // has been used.
        captureSelector = null;
        // Track formats must be applied while the processor is still Configured, before
        // realizeProcessor moves it on to Realized.
        applyPendingChanges();
        previewManager.applyTrackFormats();
        // Realize it for transmit mode.
        realizeProcessor();
        // realizeProcessor releases the processor and nulls it when realizing fails, so it is
        // checked again here.
        if (processor == null) {
            return false;
        }

        // Get the output data source of the processor
        DataSource ds = processor.getDataOutput();
        if (ds == null) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.creatednooutput"),
                    mainStrings.getString("Error"), 2, true);
            releaseProcessor();
            return false;
        }

        // The data source from a capture processor is push based.
        if (!(ds instanceof PushBufferDataSource)) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.outputincorrect"),
                    mainStrings.getString("Error"), 2, true);
            releaseProcessor();
            return false;
        }

        // We need to get the output streams from the PushBufferDataSource
        // and then for each video/audio track, create an RTP session manager
        // a send stream.
        PushBufferStream streams[] = ((PushBufferDataSource) ds).getStreams();
        // Stream i of the output is later passed to createSendStream as its index, so the order of
        // this array decides which track each session carries.
        if (streams == null) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.outputempty"),
                    mainStrings.getString("Error"), 2, true);
            releaseProcessor();
            return false;
        }

        // Figure out the list of tracks that can be transmitted.
        boolean videoTrackEnabled[] = previewManager.getVideoTrackEnabled();
        boolean audioTrackEnabled[] = previewManager.getAudioTrackEnabled();
        processor.getTrackControls();
        int k = 0, j = 0;
        videoTrackCount = 0;
        audioTrackCount = 0;
        boolean multicast = multicastCheckBox.isSelected();
        boolean atLeastOneTrack = false;
        // Each kept track takes the next port in steps of 2: video tracks get 6950, 6952, and so
        // on, and audio tracks 6960, 6962, and so on.
        int videoPort = 6950;
        int audioPort = 6960;
        for (int i = 0; i < streams.length; i++) {
            Format format = streams[i].getFormat();
            String label;
            int newport = 0;
            if (format instanceof VideoFormat) {
                //skip tracks that are not selected
                //also tally up the tracks
                while (k < videoTrackEnabled.length && videoTrackEnabled[k] == false) {
                    k += 1;
                }
                // Once the enabled array is used up, the remaining streams of that kind are
                // skipped. For example, with videoTrackEnabled {false, true}, the first video
                // stream skips k to 1, then k++ labels it "... 2" and gives it port 6950, and a
                // second video stream is skipped.
                if (k >= videoTrackEnabled.length) {
                    continue;
                    //if we exceed the boundary of array, this track is not enabled we should ignore it
                }
                k++;
                videoTrackCount++;//add video track
                label = videoLabel + " " + k;
                newport = videoPort;
                videoPort += 2;

            } else if (format instanceof AudioFormat) {
                //skip tracks that are not selected
                //also tally up the tracks
                while (j < audioTrackEnabled.length && audioTrackEnabled[j] == false) {
                    j += 1;
                }
                if (j >= audioTrackEnabled.length) {
                    continue;
                }
                // Same walk as for video, with j over audioTrackEnabled, so labels use the 1-based
                // position in that array.
                j++;
                audioTrackCount++;

                label = audioLabel + " " + j;
                newport = audioPort;
                audioPort += 2;
            } //if the format is neither video nor audio, we also ignore it, i.e. we do nothing

            else {
                continue;
            }

            try {
                RTPManager mgr;
                // Multicast and unicast calls differ in host and final argument; the unicast call
                // passes the track port plus 100 (7050 for the first video track).
                if (multicastAddress != null && multicast == true) {
                    mgr = CaptureHelper.createRtpManager(multicastAddress, newport, 128, null, 0);
                } //unicast
                else {
                    mgr = CaptureHelper.createRtpManager(unicastAddress, newport, 128, null, newport + 100);
                }

                if (mgr != null) {
                    // The send stream uses the output index i, not the track counter k or j.
                    SendStream sendStream = mgr.createSendStream(ds, i);
                    sendStream.start();
                    // The window opens before the first addStream call, because addStream drops
                    // streams while broadcastWindow is null.
                    if (!atLeastOneTrack) {
                        openTransmissionWindow();
                    }
                    atLeastOneTrack = true;
                    addStream(new StreamTarget(mgr, sendStream, label, newport));
                } else {
                    MessageDialogs.showMessage(this,
                            JMFI18N.getResource("jmstudio.error.processor.createsessionmanager"),
                            mainStrings.getString("Error"),
                            2, true);
                    releaseProcessor();
                    return false;
                }
            } catch (Throwable e) {
                // Any exception from session or stream setup aborts the whole broadcast and
                // releases the processor.
                MessageDialogs.showException(this, e, mainStrings.getString("Error"),
                        2, true);
                releaseProcessor();
                return false;
            }

        }
        if (!atLeastOneTrack) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.transmittracks"),
                    mainStrings.getString("Error"),
                    2, true);
            releaseProcessor();
        } else {
            // Turn off monitoring while transmitting
            MonitorControl mc
                    = (MonitorControl) dataSource.getControl(
                    "javax.media.control.MonitorControl");
            // Monitoring is looked up on the input dataSource by the control's class name and
            // turned off only when the source offers it.
            if (mc != null) {
                mc.setEnabled(false);
            }
        }
        return atLeastOneTrack;
    }

    protected void openTransmissionWindow() {

        // Without a processor there is nothing to show, and broadcastWindow keeps its old value.
        if (processor == null) {
            return;
        }

        // The stop callback gets this dialog, so stopping in the window can reach back into it.
        broadcastWindow = new TransmissionWindow(processor,
                messengerStrings.getString("My_broadcast..."), true, true,
                new MonitorStopCallback(this));
    }

    protected void addStream(StreamTarget stream) {
        // Streams are dropped silently when no transmission window exists.
        if (broadcastWindow == null) {
            return;
        }
        broadcastWindow.addTarget(stream);
    }

    private boolean startPreview() {
        // Same prepare-and-realize sequence as transmitOverRtp, then the output is shown locally
        // instead of sent.
        if (processor == null) {
            return false;
        }
        applyPendingChanges();
        previewManager.applyTrackFormats();
        realizeProcessor();
        if (processor == null) {
            return false;
        }

        DataSource ds = processor.getDataOutput();
        if (ds == null) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.creatednooutput"),
                    mainStrings.getString("Error"), 2, true);
            releaseProcessor();
            return false;
        }

        try {
            // Opens one window for a player on the processor output and one for the processor
            // itself.
            Player p = Manager.createPlayer(ds);
            if (p != null) {
                new PlayerWindow(p, JMFI18N.getResource("jmstudio.playerwindow.preview"));
                new PlayerWindow(processor, JMFI18N.getResource("jmstudio.playerwindow.transcoding"));
            } else {
                MessageDialogs.showMessage(this,
                        JMFI18N.getResource("jmstudio.error.player.create"),
                        mainStrings.getString("Error"),
                        2, true);
                releaseProcessor();
                return false;
            }
        } catch (Throwable t) {
            // A failure to create the player releases the processor and reports it, like a null
            // player does.
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.player.create"),
                    mainStrings.getString("Error"),
                    2, true);
            releaseProcessor();
            return false;
        }

        return true;
    }

    private boolean saveToFile() {
        // Writes the realized processor's output to the next file name from fileNamer, and lets
        // dataSinkUpdate handle the end of the stream and any errors.
        MediaLocator oml = null;

        if (processor == null) {
            return false;
        }

        applyPendingChanges();
        previewManager.applyTrackFormats();
        realizeProcessor();

        if (processor == null) {
            return false;
        }

        DataSource ds = processor.getDataOutput();
        if (ds == null) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.creatednooutput"),
                    mainStrings.getString("Error"),
                    2, true);
            releaseProcessor();
            return false;
        }

        try {
            String fileName = fileNamer.nextFileName();
            // The generated name is turned into a file-scheme locator, the same form
            // createProcessor uses for file input.
            oml = new MediaLocator("file:" + fileName);
            dataSink = Manager.createDataSink(ds, oml);
        } catch (Throwable e) {
            // We were unable to save to file, get rid of processor.
            stopAndRelease();
            // The processor is stopped and released before the error dialog appears.
            MessageDialogs.showException(this, e, mainStrings.getString("Error"),
                    2, true);
            return false;
        }
        try {
            // The listener is added before open and start so end-of-stream and error events from
            // this sink reach dataSinkUpdate.
            dataSink.addDataSinkListener(this);
            MonitorControl mc
                    = (MonitorControl)
                    processor.getControl("javax.media.control.MonitorControl");
            if (mc != null) {
                mc.getControlComponent();
            }
           /*   No progress monitor for save to file*/
            dataSink.open();
            // The sink is opened and started before processor.start, so the sink is running before
            // the processor starts.
            dataSink.start();
            processor.start();

        } catch (Throwable e) {
            // Stops the processor first, then closes the sink, which may be open or only created
            // at this point.
            stopAndRelease();
            closeDataSink();
            MessageDialogs.showException(this, e,
                    mainStrings.getString("Error"),
                    2, true);
            return false;
        }

        return true;
    }

    public Processor getProcessor() {
        return processor;
    }

    public Processor createProcessor() {
        // Returns an unconfigured processor for the selected source, or null after showing a
        // message and switching to the options tab. contentType is cleared first, so a failed
        // attempt leaves it null.
        contentType = null;
        if (captureRadio.isSelected()) {
            //the capture does not come from a file/URL, we try to create a capture source
            if (captureSelector == null) {
                //at least one of video or audio must be selected
                if (!videoCheckBox.isSelected() && !audioCheckBox.isSelected()) {
                    MessageDialogs.showMessage(this,
                            messengerStrings.getString("Please_select_Video_or_Audio_for_the_capture_source"),
                            mainStrings.getString("Error"),
                            2, true);
                    tabbedPane.setSelectedComponent(broadcastOptionsPanel);
                    return null;
                }
                // Built only when no capture dialog is cached; a cached one keeps the check box
                // states it was created with.
                captureSelector = new CaptureSettingsDialog(this, true, settings, audioCheckBox.isSelected(), videoCheckBox.isSelected());
            }
            // A null source from the capture dialog only shows a message here; the shared null
            // check below returns.
            dataSource = captureSelector.createDataSource();
            if (dataSource == null) {
                MessageDialogs.showMessage(this,
                        messengerStrings.getString("Failed_to_connect_to_capture_device.\nPlease_make_sure_that_no_other_program_is_using_this_device_and_try_again."),
                        mainStrings.getString("Error"),
                        2, true);
            }
        } else {
            //the fileRadio is selected, we assume that the text field contain the URL
            try {
                // File and URL text are both prefixed with "file:". Any exception leaves
                // dataSource as it was.
                dataSource = Manager.createDataSource(new MediaLocator("file:" + fileNameField.getText()));
            } catch (Throwable t) {
                //dataSource should be null from the create ;
            }
            if (dataSource == null) {
                MessageDialogs.showMessage(this,
                        messengerStrings.getString("Failed_to_create_Data_Source"),
                        mainStrings.getString("Error"),
                        2, true);
            }
        }

        if (dataSource == null) {
            tabbedPane.setSelectedComponent(broadcastOptionsPanel);
            return null;
        }

        // A null content type leaves contentType null; otherwise it is normalized through
        // ContentDescriptor.
        String s = dataSource.getContentType();
        // Figure out the content type from the data source.
        if (s != null) {
            ContentDescriptor cd = new ContentDescriptor(s);
            contentType = cd.toString();
        }
        Processor p = null;
        try {
            // Any Throwable is reported, logged and turned into a null result.
            p = Manager.createProcessor(dataSource);
        } catch (Throwable t) {
            p = null;
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.create"),
                    mainStrings.getString("Error"),
                    2, true);
            UVCLogger.error(t, null, true);
        }
        // A successful processor keeps dataSource connected, because it still reads from it.
        if (p == null)//only disconnect if null
        {
            disconnectSource();
        }
        return p;
    }

    private void configureProcessor() {
        // On failure to reach Configured, the processor is released and the field becomes null,
        // which callers must check.
        if (processor == null) {
            return;
        }

        // Put the Processor into configured state.
        if (!waitForState(processor, Processor.Configured)) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.configure"),
                    mainStrings.getString("Error"),
                    2, true);
            releaseProcessor();
        }
    }

    private void realizeProcessor() {
        // Same pattern as configureProcessor, for the Realized state.
        if (processor == null) {
            return;
        }

        if (!waitForState(processor, Processor.Realized)) {
            MessageDialogs.showMessage(this,
                    JMFI18N.getResource("jmstudio.error.processor.realize"),
                    mainStrings.getString("Error"),
                    2, true);
            releaseProcessor();
        }
    }

    /**
     * Closes the processor and disconnects the data source.
     *
     */
    public void releaseProcessor() {
        // Closes and nulls the processor, tells the preview manager it is gone, then disconnects
        // the source. The source is disconnected even when no processor exists.
        if (processor != null) {
            try {
                processor.close();
                processor.removeControllerListener(this);
            } catch (Throwable t) {
                // Close errors are only logged, so the fields are still cleared.
                UVCLogger.error(t, null, true);
            }
            processor = null;
            previewManager.setProcessor(null, null, null);
        }
        disconnectSource();
    }

    /**
     * Block until the processor has transitioned to the given state.
     * Return false if the transition failed.
     */
    private synchronized boolean waitForState(Processor p, int state) {
        // A temporary listener is added for this transition and removed on every exit path, so
        // listeners do not pile up across calls.
        ControllerEventListener cel = new ControllerEventListener(this);
        p.addControllerListener(cel);
        // Cleared before configure or realize starts, so a value from an earlier transition cannot
        // end this wait.
        transitionDone = false;

        // Call the required method on the processor
        if (state == Processor.Configured) {
            p.configure();
        } else if (state == Processor.Realized) {
            p.realize();
        }

        synchronized (processorLock) {
            // Waits until the processor's state number reaches the target or transitionDone is
            // set. Configured is below Realized, so a processor already further along passes
            // without waiting.
            while ((p.getState() < state) && !transitionDone) {
                try {
                    // An interrupt removes the listener and counts as a failed transition.
                    processorLock.wait();
                } catch (InterruptedException ie) {
                    p.removeControllerListener(cel);
                    return false;
                }
            }
        }
        p.removeControllerListener(cel);

        // Success means the state was reached without transitionDone being set.
        return !transitionDone;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        // Grid rows: 0 header, 1 capture radio and separator, 2 video, audio and capture options,
        // 3 file radio and separator, 4 file field and browse button, 5 separator, 6 output format
        // button, 7 multicast box, 8 note.
        java.awt.GridBagConstraints gridBagConstraints;

        sourceGroup = new javax.swing.ButtonGroup();
        tabbedPane = new javax.swing.JTabbedPane();
        broadcastOptionsPanel = new ContentPanel();
        optionsPanel = new ContentPanel();
        captureRadio = new RadioButtonControl();
        fileRadio = new RadioButtonControl();
        videoCheckBox = new CheckBoxControl();
        audioCheckBox = new CheckBoxControl();
        captureOptionsButton = new javax.swing.JButton();
        topSeparator = new javax.swing.JSeparator();
        fileNameField = new TextFieldControl();
        browseButton = new javax.swing.JButton();
        middleSeparator = new javax.swing.JSeparator();
        outputFormatButton = new javax.swing.JButton();
        multicastCheckBox = new CheckBoxControl();
        bottomSeparator = new javax.swing.JSeparator();
        noteLabel = new javax.swing.JLabel();
        titleHeader = new HeaderPanel();

        setTitle(messengerStrings.getString("Broadcast_Options"));
        addWindowListener(new WindowCloseListener(this));
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        broadcastOptionsPanel.setLayout(new BorderLayout());

        optionsPanel.setLayout(new GridBagLayout());

        sourceGroup.add(captureRadio);
        captureRadio.setText(messengerStrings.getString("Capture"));
        captureRadio.addItemListener(new CaptureSourceListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        optionsPanel.add(captureRadio, gridBagConstraints);

        sourceGroup.add(fileRadio);
        fileRadio.setText(messengerStrings.getString("Select_File"));
        fileRadio.addItemListener(new FileSourceListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        optionsPanel.add(fileRadio, gridBagConstraints);

        videoCheckBox.setText(messengerStrings.getString("Video"));
        // The video, audio and capture options controls start disabled; onSourceToggled enables
        // them when the capture radio is selected.
        videoCheckBox.setEnabled(false);
        videoCheckBox.addActionListener(new VideoToggleListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        optionsPanel.add(videoCheckBox, gridBagConstraints);

        audioCheckBox.setText(messengerStrings.getString("Audio"));
        audioCheckBox.setEnabled(false);
        audioCheckBox.addActionListener(new AudioToggleListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        optionsPanel.add(audioCheckBox, gridBagConstraints);

        captureOptionsButton.setText(messengerStrings.getString("Capture_Options..."));
        captureOptionsButton.setEnabled(false);
        captureOptionsButton.addActionListener(new CaptureOptionsListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 0, 20);
        optionsPanel.add(captureOptionsButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 10);
        optionsPanel.add(topSeparator, gridBagConstraints);

        // The single column only sets a minimum width; horizontal fill with weightx 1.0 lets the
        // grid stretch the field.
        fileNameField.setColumns(1);
        fileNameField.setEnabled(false);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        optionsPanel.add(fileNameField, gridBagConstraints);

        browseButton.setText(messengerStrings.getString("Browse..."));
        browseButton.setEnabled(false);
        browseButton.addActionListener(new BrowseFileListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 0, 20);
        optionsPanel.add(browseButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 10);
        optionsPanel.add(middleSeparator, gridBagConstraints);

        outputFormatButton.setText(messengerStrings.getString("Output_Format"));
        outputFormatButton.addActionListener(new OutputFormatListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 10, 0, 20);
        optionsPanel.add(outputFormatButton, gridBagConstraints);

        multicastCheckBox.setText(messengerStrings.getString("Use_MultiCast_(Will_not_work_with_many_internet_routers)"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        optionsPanel.add(multicastCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 10);
        optionsPanel.add(bottomSeparator, gridBagConstraints);

        noteLabel.setText(messengerStrings.getString("*Note:_The_Media_Module_is_in_Beta._Some_issues_are_still_unresolved."));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        // weighty 1.0 on the last row takes all extra vertical space, so the rows above stay
        // together at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(40, 10, 20, 10);
        optionsPanel.add(noteLabel, gridBagConstraints);

        titleHeader.setText(messengerStrings.getString("Broadcast_Source_and_Output_Format"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 10);
        optionsPanel.add(titleHeader, gridBagConstraints);

        broadcastOptionsPanel.add(optionsPanel, BorderLayout.CENTER);

        tabbedPane.addTab(messengerStrings.getString("Broadcast_Options"), null, broadcastOptionsPanel, "");

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Fields for the controls built in initComponents; they are assigned before the constructor
     * body reads them.
     */
    private javax.swing.ButtonGroup sourceGroup;
    private javax.swing.JCheckBox audioCheckBox;
    private javax.swing.JButton captureOptionsButton;
    private javax.swing.JPanel broadcastOptionsPanel;
    private javax.swing.JRadioButton captureRadio;
    private javax.swing.JButton browseButton;
    private javax.swing.JRadioButton fileRadio;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JCheckBox multicastCheckBox;
    private javax.swing.JButton outputFormatButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JSeparator middleSeparator;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JCheckBox videoCheckBox;
    private HeaderPanel titleHeader;
    private javax.swing.JTextField fileNameField;

    void resetCapture(ActionEvent e) {
        // Drops the cached capture dialog and the processor, so the next apply builds both again
        // from the current check boxes.
        captureSelector = null;
        releaseProcessor();
    }

    void onSourceToggled(java.awt.event.ItemEvent e) {
        // Swing sends a deselect for one radio and a select for the other, so each switch runs
        // this twice and releases the processor both times.
        boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
        if (e.getItem() == captureRadio) {
            // Capture boxes are enabled only when the radio is selected and a device of that kind
            // exists.
            videoCheckBox.setEnabled(enabled && hasVideoFormat);
            audioCheckBox.setEnabled(enabled && hasAudioFormat);
            captureOptionsButton.setEnabled(enabled);
        } else {
            fileNameField.setEnabled(enabled);
            browseButton.setEnabled(enabled);
        }
        releaseProcessor();
    }

    /**
     * Remembers that the window has been closed.
     */
    void onWindowClosing(java.awt.event.WindowEvent e) {
        // Only records the close; finishDialog decides whether to dispose.
        windowClosed = true;
    }

    final void onOutputFormat(ActionEvent evt) {

        // Creates, configures and attaches a processor when none exists, then opens the format
        // dialog on it. The cursor is reset on both exits.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (processor == null) {
            createAndAttachProcessor();
        }
        if (processor == null) {
            setCursor(null);
            return;

        }
        applyPendingChanges();
        setCursor(null);

        // Opened only after applyPendingChanges has passed the current processor to
        // previewManager.
        previewManager.showDialog(getRootPane(), null, false);

    }

    private void applyPendingChanges() {
        // Does nothing unless a flag is set, so repeated calls keep the preview manager's current
        // processor and track settings.
        if (processorChanged || outputChanged)
        {
            String contentType = getContentType();
            previewManager.setProcessor(processor, contentType, outputType);
            processorChanged = false;
            outputChanged = false;
        }
    }

    public void saveSettings() {
        // Writes the dialog state back to settings. Capture mode stores type 0 and both enabled
        // flags; file mode stores type 1 and the path.
        if (settings == null) {
            return;
        }
        if (captureRadio.isSelected()) {
            settings.setTransmitSourceType(0);
            FormatSettings audioSettings = settings.getAudioDevice();
            if (audioSettings == null) {
                // A device config is created when none is saved yet, so the enabled flag always
                // has a place to be stored.
                audioSettings
                        = settings.createDeviceConfig();
            }
            audioSettings.enabled = audioCheckBox.isSelected();
            settings.setAudioDevice(audioSettings);
            FormatSettings videoSettings = settings.getVideoDevice();
            if (videoSettings == null) {
                videoSettings
                        = settings.createDeviceConfig();
            }
            videoSettings.enabled = videoCheckBox.isSelected();
            settings.setVideoDevice(videoSettings);

        } else {
            settings.setTransmitSourceType(1);
            //file and url are handled the same way
            String text = fileNameField.getText();
            // The path is stored as typed, without the "file:" prefix that createProcessor adds.
            if (text != null) {
                settings.setTransmitSource(text);
            }
        }

    }

    void onCaptureOptions(ActionEvent evt) {
        // The processor is released first, because new capture options make the current one out of
        // date.
        releaseProcessor();
        if (captureSelector == null) {
            // This path creates the capture dialog with false as its second argument, where
            // createProcessor passes true.
            captureSelector = new CaptureSettingsDialog(this, false, settings, audioCheckBox.isSelected(), videoCheckBox.isSelected());
        }
        CaptureSelectCallback selectCallback;
        selectCallback = new CaptureSelectCallback(this);
        captureSelector.showDialog(getRootPane(), selectCallback, false);
    }

    private void createAndAttachProcessor() {
        // Creates the processor and configures it, but does not realize it; each output method
        // realizes it later.
        processor = createProcessor();
        if (processor != null) {
            // The dialog listens for end-of-media on this processor; releaseProcessor removes the
            // listener again.
            processor.addControllerListener(this);
            configureProcessor();
        }
        // A failed configure leaves processor null; the source is then disconnected and
        // processorChanged stays false.
        if (processor == null) {
            disconnectSource();
        } else {
            processorChanged = true;
        }
    }

    final void onBrowseFile(ActionEvent evt) {
        // The chooser starts at the current field text and gets a browse listener tied to
        // fileNameField.
        String text = fileNameField.getText();
        FileChooser fc = FileChooser.getInstance(this, false);
        fc.setSelectedFile(new File(text));
        fc.addActionListener(FileChooser.getTextFieldBrowseListener(fileNameField));
        fc.showUVCOpenDialog(getRootPane());
    }

    /**
     * @inheritDoc we want to release processor upon close dialog
     */
    @Override
    public void finishDialog() {
        // A cancelled dialog releases the processor; an accepted one keeps it, because a
        // broadcast, save or preview is now using it.
        if (!isAccepted()) {
            releaseProcessor();
        }
        if (onClose != null) {
            onClose.run();
        }
        // When the close did not come from the window itself, the dialog stays undisposed.
        if (windowClosed) {
            // dispose only after the window itself has been closed
            dispose();
        }
    }

    // -----------ControllerListener
    public void controllerUpdate(ControllerEvent e) {
        // Error events are ignored here.
        if (e instanceof ControllerErrorEvent) {
            // presumably all error message have been handled, noop now
        } else if (e instanceof EndOfMediaEvent) {
            // End of media stops and releases the processor only when outputType equals the file
            // label.
            if (outputType.equals(TYPE_FILE)) {
                stopAndRelease();
            }
        }
    }

    // ------ DocumentListener
    public void removeUpdate(DocumentEvent e) {
        // All three document callbacks go to one handler; the numeric event kind is passed on but
        // not checked.
        onDocumentChange(e, 0);
    }

    public void insertUpdate(DocumentEvent e) {
        onDocumentChange(e, 1);
    }

    public void changedUpdate(DocumentEvent e) {
        onDocumentChange(e, 2);
    }

    private void onDocumentChange(DocumentEvent e, int eventType) {
        // Any edit to the path releases the processor, so the next apply reads the new file.
        if (e.getDocument() == fileNameField.getDocument()) {
            releaseProcessor();
        }
    }

    public void dataSinkUpdate(DataSinkEvent e) {
        // End of stream only closes the sink; an error also stops and releases the processor, then
        // tells the user.
        if (e instanceof javax.media.datasink.EndOfStreamEvent) {
            closeDataSink();
        } else if (e instanceof javax.media.datasink.DataSinkErrorEvent) {
            stopAndRelease();
            closeDataSink();
            JOptionPane.showMessageDialog(this, JMFI18N.getResource("jmstudio.error.processor.writefile"));
        }
    }

    /**
     * Stops the processor before releasing it; does nothing without one.
     */
    private void stopAndRelease() {
        if (processor != null) {
            processor.stop();
            releaseProcessor();
        }
    }

    /**
     * Synchronized so the sink is closed and nulled once when several callers reach this together.
     */
    private synchronized void closeDataSink() {
        if (dataSink != null) {
            dataSink.close();
            dataSink = null;
        }
    }

    private HelpDialog helpDialog;
    public void showHelp()
    {
        // Created once and reused; a second request brings the open window to the front.
        if (helpDialog == null) {
            helpDialog = new HelpDialog(this, false, "/HTMLPages/MediaPlayer/",messengerStrings.getString("Help"), true);
        }
        if (!helpDialog.isVisible()) {
            helpDialog.setVisible(true);
        } else {
            helpDialog.toFront();
        }
    }

    public boolean applyAndClose() {
        // The pluggable panel can veto the apply before any processor is created.
        if (pluggablePanel != null) {
            if (!pluggablePanel.doOk(true)) {
                return false;
            }
        }

        boolean success = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Reuses a processor already built by onOutputFormat; otherwise creates one, which may
        // fail and leave it null.
        if (processor == null) {
            createAndAttachProcessor();
        }
        // A null outputType, or one matching none of the three labels, leaves success false and
        // keeps the dialog open.
        if (outputType == null) {
            success = false;
        } else if (outputType.equals(TYPE_FILE)) {
            success = saveToFile();
        } else if (outputType.equals(TYPE_NETWORK)) {
            success = transmitOverRtp();
        } else if (outputType.equals(TYPE_SCREEN)) {
            success = startPreview();
        }
        setCursor(null);
        if (!success) {
            return false;
        }
        // Settings are saved only after success. setAccepted comes before finishDialog so the
        // working processor is not released.
        saveSettings();
        setAccepted(true);
        finishDialog();
        return true;
    }
}
