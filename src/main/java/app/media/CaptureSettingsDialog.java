/*
 * Dialog that lets the user pick an audio capture device and a video capture device, with a size
 * class, encoding, format and frame rate, and writes the choice back into a MediaPlugin. The
 * constructor builds the widgets, then lists every registered capture device, splits the devices
 * by whether they offer audio or video formats, and preselects entries from the plugin's stored
 * FormatSettings. Video choices cascade: the device picks a size class and default format, the
 * size class refills the encodings, the encoding refills the formats, and the chosen format sets
 * the videoFormat field. The updating flag stops listener callbacks while boxes are refilled, and
 * the device vectors are kept index-parallel to their combo boxes. Callers read the selection
 * through the getters, createDataSource or toString, and applyAndClose stores it in the plugin.
 */
package app.media;

import com.uvc.ui.CaptureComboBox;
import com.uvc.ui.BaseDialog;
import com.uvc.gui.components.ButtonBar;
import com.uvc.utils.UVCLogger;
import locale.ResourceBundleProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;

/**
 * Registered as the action listener of its own combo boxes and radio buttons; actionPerformed
 * dispatches on the event source.
 */
public class CaptureSettingsDialog extends BaseDialog implements ActionListener {

    /**
     * Source of stored device settings when the dialog opens and target of saveSettings; when
     * null, nothing is preselected and nothing is saved.
     */
    private MediaPlugin settings;

    /**
     * Every capture device known to CaptureDeviceManager, filled once in populateDevices and then
     * split into audioDevices and videoDevices.
     */
    private Vector deviceList = null;

    // audio settings
    private Vector audioDevices = null;

    // video settings
    private Vector videoDevices = null;
    /**
     * Holds the formats shown in formatBox in the same order, so formatBox's selected index picks
     * the VideoFormat in actionPerformed; both are cleared and refilled together in
     * populateVideoFormats.
     */
    private Vector videoFormatList = new Vector();

    /**
     * Current audio choice, written only by selectAudioFormat; it stays null when no device offers
     * an audio format, which disables the audio box.
     */
    private AudioFormat audioFormat;
    /**
     * Current video choice, set by selectDefaultVideoFormat, populateVideoFormats and formatBox
     * events; if it is still null after population, every video control is disabled.
     */
    private VideoFormat videoFormat;

    // used to prevent firing prematurely when updating combo boxes
    private boolean updating = false;

    /**
     * Both flags are set only by the constructor; when a flag is false, the matching getters
     * return null even if devices are listed.
     */
    private boolean audioEnabled = false;
    private boolean videoEnabled = false;

    /**
     * Supplies the title, panel borders, labels and the Default frame-rate entry.
     */
    private ResourceBundle bundle = ResourceBundleProvider.getBundle(
            "Resources/Messenger/LocaleInfo");

    /** Creates new form CaptureSettingsDialog */
    public CaptureSettingsDialog(java.awt.Dialog parent, boolean modal,
            MediaPlugin plugin, boolean audio, boolean video) {
        super(parent, modal);

        // The widgets must exist before populateDevices fills them and wires listeners to them.
        initComponents();

        // Assigned before populateDevices because device preselection reads the stored settings.
        this.settings = plugin;
        this.audioEnabled = audio;
        this.videoEnabled = video;

        // add capture formats to the combo boxes
        try {
            // Failures while listing devices are logged rather than thrown, so the dialog still
            // opens, possibly with empty, disabled boxes.
            populateDevices();
        } catch (Throwable t) {
            UVCLogger.error(t, null, true);
        }

        // The button bar sits below mainPanel, which initComponents placed in the center.
        getContentPane().add(new ButtonBar(this, false), java.awt.BorderLayout.SOUTH);
    }

    /**
     * Get the audio enabled state
     */
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Get the video enabled state.
     */
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Get the currently selected video device info object.
     */
    public CaptureDeviceInfo getSelectedVideoDevice() {
        CaptureDeviceInfo value = null;

        if (isVideoEnabled()) {
            // Relies on videoDevices holding devices in the same order as videoDeviceBox's items,
            // which populateVideoDevices ensures by adding them in one loop.
            int index = videoDeviceBox.getSelectedIndex();
            value = (CaptureDeviceInfo) videoDevices.elementAt(index);
        }

        return value;
    }

    /**
     * Get the currently selected audio device info object.
     */
    public CaptureDeviceInfo getSelectedAudioDevice() {
        CaptureDeviceInfo value = null;

        if (isAudioEnabled()) {
            // Same index correspondence as for video, kept by populateAudioDevices.
            int index = audioDeviceBox.getSelectedIndex();
            value = (CaptureDeviceInfo) audioDevices.elementAt(index);
        }

        return value;
    }

    /**
     * Get the currently selected video format.
     */
    public VideoFormat getSelectedVideoFormat() {
        VideoFormat value = null;

        if (videoFormat != null && isVideoEnabled()) {
            // Index 0 is the localized Default entry and keeps the format's own frame rate; any
            // other entry is a number string such as "15", parsed to 15.0f and used to build a
            // copy with the same encoding, size, max data length and data type.
            if (frameRateBox.getSelectedIndex() == 0) {
                value = videoFormat;
            } else {
                value = new VideoFormat(videoFormat.getEncoding(),
                        videoFormat.getSize(),
                        videoFormat.getMaxDataLength(),
                        videoFormat.getDataType(),
                        Float.parseFloat((String) frameRateBox.getSelectedItem()));
            }
        }

        return value;
    }

    /**
     * Get the curently selected audio format.
     */
    public AudioFormat getSelectedAudioFormat() {
        AudioFormat value = null;

        // The enabled flag wins over a chosen format, so a disabled audio path yields null.
        if (audioFormat != null && isAudioEnabled()) {
            value = audioFormat;
        }

        return value;
    }

    /**
     * Create and return a data source based on the settings dialog.
     */
    public DataSource createDataSource() {
        DataSource value = null;
        String audioDeviceName = null;
        String videoDeviceName = null;

        // Each name stays null when its path is disabled or nothing is selected; the matching
        // format getter also returns null for a disabled path, so CaptureHelper gets a null name
        // and a null format for an unused stream.
        CaptureDeviceInfo capdev = getSelectedAudioDevice();

        if (capdev != null && isAudioEnabled()) {
            audioDeviceName = capdev.getName();
        }

        capdev = getSelectedVideoDevice();

        if (capdev != null && isVideoEnabled()) {
            videoDeviceName = capdev.getName();
        }

        // create the data source
        return CaptureHelper.createDataSource(audioDeviceName, getSelectedAudioFormat(),
                videoDeviceName, getSelectedVideoFormat());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        sizeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        audioPanel = new javax.swing.JPanel();
        audioDeviceBox = new CaptureComboBox();
        audioSpacer = new javax.swing.JPanel();
        videoPanel = new javax.swing.JPanel();
        videoDeviceBox = new CaptureComboBox();
        smallSizeButton = new javax.swing.JRadioButton();
        largeSizeButton = new javax.swing.JRadioButton();
        formatLabel = new javax.swing.JLabel();
        formatBox = new CaptureComboBox();
        spacer = new javax.swing.JPanel();
        frameRateLabel = new javax.swing.JLabel();
        frameRateBox = new CaptureComboBox();
        encodingBox = new CaptureComboBox();

        setTitle(bundle.getString("Capture"));
        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
        // A Y-axis BoxLayout stacks the audio panel above the video panel.
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

        audioPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Audio")));
        audioPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 5);
        audioPanel.add(audioDeviceBox, gridBagConstraints1);
        // The spacer takes all vertical weight, so the device box stays at the top of the audio
        // panel.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.weighty = 1.0;
        audioPanel.add(audioSpacer, gridBagConstraints1);

        mainPanel.add(audioPanel);

        videoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Video")));
        videoPanel.setLayout(new java.awt.GridBagLayout());

        // Video grid: row 0 device box, rows 1 and 2 size radios, row 3 frame-rate label and box,
        // row 4 format label, row 5 encoding box in column 0 beside the format box in column 1,
        // row 7 a spacer with all vertical weight.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 5);
        videoPanel.add(videoDeviceBox, gridBagConstraints1);
        // Both radios share sizeGroup, so selecting one clears the other; the size class is read
        // back through largeSizeButton.isSelected().
        sizeGroup.add(smallSizeButton);
        smallSizeButton.setText(bundle.getString("Small_Video"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 5);
        videoPanel.add(smallSizeButton, gridBagConstraints1);
        sizeGroup.add(largeSizeButton);
        largeSizeButton.setText(bundle.getString("Large_Video"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        videoPanel.add(largeSizeButton, gridBagConstraints1);
        formatLabel.setText(bundle.getString("Capture_Format:"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(10, 6, 0, 0);
        videoPanel.add(formatLabel, gridBagConstraints1);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 5, 0, 5);
        videoPanel.add(formatBox, gridBagConstraints1);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.weighty = 1.0;
        videoPanel.add(spacer, gridBagConstraints1);
        frameRateLabel.setText(bundle.getString("Frame_Rate:"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        videoPanel.add(frameRateLabel, gridBagConstraints1);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
        videoPanel.add(frameRateBox, gridBagConstraints1);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
        videoPanel.add(encodingBox, gridBagConstraints1);

        mainPanel.add(videoPanel);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 500x480 dialog; on a 1920x1080 screen its origin is (710, 300).
        setBounds((screenSize.width-500)/2, (screenSize.height-480)/2, 500, 480);
    }

    /**
     * Add items to the audio and video combo boxes.
     *
     */
    private void populateDevices() {
        // create the list of frame rates
        frameRateBox.addItem(bundle.getString("Default"));
        // Entries after index 0 must stay parseable floats, because getSelectedVideoFormat parses
        // the selected string.
        frameRateBox.addItem("1");
        frameRateBox.addItem("2");
        frameRateBox.addItem("5");
        frameRateBox.addItem("10");
        frameRateBox.addItem("15");
        frameRateBox.addItem("20");
        frameRateBox.addItem("25");

        // A null format asks the manager for every registered capture device; a device offering
        // both audio and video formats lands in both lists below.
        deviceList = CaptureDeviceManager.getDeviceList(null);

        // let's do video first
        populateVideoDevices();

        // now audio
        populateAudioDevices();

        // videoFormat stays null when there is no video device or the chosen device yields no
        // format, so the whole video section is disabled rather than left with empty choices.
        if (videoFormat == null) {
            videoDeviceBox.setEnabled(false);
            smallSizeButton.setEnabled(false);
            largeSizeButton.setEnabled(false);
            frameRateBox.setEnabled(false);
            encodingBox.setEnabled(false);
            formatBox.setEnabled(false);
        }

        // audioFormat stays null when no device offers audio, because populateAudioDevices then
        // returns before selectAudioFormat.
        if (audioFormat == null) {
            audioDeviceBox.setEnabled(false);
        }
    }

    /**
     * Add video capture devices to the video combobox and attach to the
     * appropriate listeners. Select the video format based on the settings
     * information.
     */
    private void populateVideoDevices() {
        FormatSettings videoDevice = null;
        // These locals shadow the fields of the same names; the field videoFormat is set later
        // through selectDefaultVideoFormat.
        VideoFormat videoFormat = null;
        int count = deviceList.size();

        videoDevices = new Vector();

        // make a list of supported video devices
        for (int i = 0; i < count; i++) {
            CaptureDeviceInfo capdev = (CaptureDeviceInfo) deviceList.elementAt(i);
            Format[] formats = capdev.getFormats();

            for (int idx = 0; idx < formats.length; idx++) {
                // A device counts as video once any one of its formats is a VideoFormat; the break
                // keeps it from being added twice.
                if (formats[idx] instanceof VideoFormat) {
                    videoDevices.addElement(capdev);
                    break;
                }
            }
        }

        // With no video device the box stays empty and gets no listeners, leaving videoFormat null
        // so populateDevices disables the section.
        if (videoDevices.isEmpty()) {
            return;
        }

        // get the stored video device settings
        if (settings != null) {
            videoDevice = settings.getVideoDevice();
        }

        // A stored format of the wrong type is ignored, and the default selection runs instead.
        if (videoDevice != null && videoDevice.format instanceof VideoFormat) {
            videoFormat = (VideoFormat) videoDevice.format;
        }

        // put the devices in the menu
        count = videoDevices.size();

        boolean deviceSelected = false;

        for (int i = 0; i < count; i++) {
            CaptureDeviceInfo capdev = (CaptureDeviceInfo) videoDevices.elementAt(i);
            String deviceName = capdev.getName();

            videoDeviceBox.addItem(deviceName);

            // Only an exact name match with the stored mediaLabel counts; once matched, later
            // devices don't reset the flag.
            if (!deviceSelected && videoDevice != null && videoDevice.mediaLabel != null) {
                deviceSelected = videoDevice.mediaLabel.equals(deviceName);
            }
        }

        // Without a match, the box keeps whichever item it selected while being filled.
        if (deviceSelected) {
            videoDeviceBox.setSelectedItem(videoDevice.mediaLabel);
        }

        // attach our event listeners
        videoDeviceBox.addActionListener(this);
        // These registrations, like the device box's just above, come after filling, so the
        // addItem calls above never reach actionPerformed; frameRateBox gets no listener because
        // its value is read only in getSelectedVideoFormat.
        smallSizeButton.addActionListener(this);
        largeSizeButton.addActionListener(this);
        formatBox.addActionListener(this);
        encodingBox.addActionListener(this);

        // select a default encoding
        selectDefaultVideoFormat(videoFormat);
    }

    /**
     * Populate the video formats list. The list of formats created depends on
     * the selected format size: narrower than 320 pixels or at least 320 pixels wide.
     *
     */
    private void populateVideoFormats(VideoFormat inputVideoFormat) {
        // The size class comes from the radio buttons and the encoding from encodingBox, so
        // populateEncodings must fill that box first.
        int index = videoDeviceBox.getSelectedIndex();
        CaptureDeviceInfo capdev = (CaptureDeviceInfo) videoDevices.elementAt(index);

        Format[] formats = capdev.getFormats();

        boolean small = true;

        if (largeSizeButton.isSelected()) {
            small = false;
        }

        // Set before clearing because removeAllItems and addItem on a combo box fire action
        // events, which would otherwise re-enter actionPerformed and rebuild the lists mid-loop.
        updating = true;

        // Read before formatBox is cleared; a null encoding (empty encoding box) lets every format
        // of the size class through.
        String encoding = (String) encodingBox.getSelectedItem();

        formatBox.removeAllItems();
        videoFormatList.removeAllElements();

        for (int idx = 0; idx < formats.length; idx++) {
            if (formats[idx] instanceof VideoFormat) {
                VideoFormat format = (VideoFormat) formats[idx];

                // equalsIgnoreCase is needed because the encoding box holds upper-cased names.
                if (encoding == null || format.getEncoding().equalsIgnoreCase(encoding)) {
                    // The split at 320 pixels wide matches populateEncodings and
                    // selectDefaultVideoFormat: a 320x240 format counts as large, 176x144 as
                    // small.
                    if ((small && format.getSize().getWidth() < 320) ||
                            (!small && format.getSize().getWidth() >= 320)) {

                        formatBox.addItem(format);
                        videoFormatList.addElement(format);
                    }
                }
            }
        }

        // Without a stored format the first listed one becomes current; a stored format is kept as
        // given even if it is absent from the list, and an empty list with no input leaves
        // videoFormat null.
        if (inputVideoFormat == null && videoFormatList.size() > 0) {
            videoFormat = (VideoFormat) videoFormatList.elementAt(0);
        } else {
            videoFormat = inputVideoFormat;
        }

        updating = false;
    }

    /**
     * Populate the list of encodings based on the frame dimension size.
     *
     */
    private void populateEncodings(VideoFormat inputVideoFormat) {
        // Fills the encoding box that populateVideoFormats reads at the end of this method.
        int index = videoDeviceBox.getSelectedIndex();
        CaptureDeviceInfo capdev = (CaptureDeviceInfo) videoDevices.elementAt(index);
        Format[] formats = capdev.getFormats();

        boolean small = true;

        if (largeSizeButton.isSelected()) {
            small = false;
        }

        updating = true;

        encodingBox.removeAllItems();

        ArrayList encodingList = new ArrayList();

        for (int idx = 0; idx < formats.length; idx++) {
            if (formats[idx] instanceof VideoFormat) {
                VideoFormat format = (VideoFormat) formats[idx];

                // Upper-casing merges encodings that differ only in case, so "yuv" and "YUV" give
                // one entry.
                String encoding = format.getEncoding().toUpperCase();

                // encodingList mirrors the box for the duplicate check; an encoding is recorded
                // only when a format of the current size class carries it.
                if (!encodingList.contains(encoding)) {
                    if ((small && format.getSize().getWidth() < 320) ||
                            (!small && format.getSize().getWidth() >= 320)) {

                        encodingBox.addItem(encoding);
                        encodingList.add(encoding);
                    }
                }
            }
        }

        // Cleared before the call below, which sets and clears the flag itself.
        updating = false;

        populateVideoFormats(inputVideoFormat);
    }

    /**
     * Select the size button for the given format, defaulting to the widest
     * format below 320 pixels, and refill the encodings.
     */
    private void selectDefaultVideoFormat(VideoFormat inputVideoFormat) {
        int index = videoDeviceBox.getSelectedIndex();
        CaptureDeviceInfo capdev = (CaptureDeviceInfo) videoDevices.elementAt(index);
        Format[] formats = capdev.getFormats();

        // Cleared so that a device with no video formats ends with videoFormat null.
        videoFormat = null;

        VideoFormat selectedFormat = null;
        int width = 0;

        for (int idx = 0; idx < formats.length; idx++) {
            if (formats[idx] instanceof VideoFormat) {
                VideoFormat format = (VideoFormat) formats[idx];

                // The first video format is the fallback when no format is narrower than 320
                // pixels.
                if (selectedFormat == null) {
                    selectedFormat = format;
                }

                int localWidth = (int) format.getSize().getWidth();

                // Keeps the widest format under 320: widths 640, 160, 176 and 320 pick 176; with
                // only 640 and 320, the first (640) remains.
                if (localWidth < 320 && localWidth > width) {
                    width = localWidth;
                    selectedFormat = format;
                }
            }
        }

        // A stored format overrides the scan; it sets the size radio and is passed on so
        // populateVideoFormats keeps it as current.
        if (inputVideoFormat == null) {
            inputVideoFormat = selectedFormat;
        }

        if (inputVideoFormat != null) {
            // setSelected on a radio button does not fire its action listeners, so
            // populateEncodings is called explicitly below.
            if (inputVideoFormat.getSize().getWidth() < 320) {
                smallSizeButton.setSelected(true);
            } else {
                largeSizeButton.setSelected(true);
            }

            populateEncodings(inputVideoFormat);
        }
    }

    /**
     * Add audio capture devices to the audio combobox and attach to the
     * appropriate listeners. Select the audio format based on the settings
     * information.
     */
    private void populateAudioDevices() {
        // This local shadows the field; the field is set only by selectAudioFormat.
        AudioFormat audioFormat = null;
        FormatSettings audioDevice = null;

        int count = deviceList.size();

        audioDevices = new Vector();

        // make a list of supported audio devices
        for (int i = 0; i < count; i++) {
            Format[] formats = null;
            CaptureDeviceInfo capdev = (CaptureDeviceInfo) deviceList.elementAt(i);
            formats = capdev.getFormats();

            for (int idx = 0; idx < formats.length; idx++) {
                // A device counts as audio once any one of its formats is an AudioFormat.
                if (formats[idx] instanceof AudioFormat) {
                    audioDevices.addElement(capdev);
                    break;
                }
            }
        }

        // With no audio device there is no listener, the audioFormat field stays null, and
        // populateDevices disables the box.
        if (audioDevices.isEmpty()) {
            return;
        }

        // get the stored audio device settings
        if (settings != null) {
            audioDevice = settings.getAudioDevice();
        }

        if (audioDevice != null && audioDevice.format instanceof AudioFormat) {
            audioFormat = (AudioFormat) audioDevice.format;
        }

        // put the devices in the menu
        count = audioDevices.size();

        boolean deviceSelected = false;

        for (int i = 0; i < count; i++) {
            CaptureDeviceInfo capdev = (CaptureDeviceInfo) audioDevices.elementAt(i);
            String deviceName = capdev.getName();

            audioDeviceBox.addItem(deviceName);

            // Same exact-name match against the stored label as for video.
            if (!deviceSelected && audioDevice != null && audioDevice.mediaLabel != null) {
                deviceSelected = audioDevice.mediaLabel.equals(deviceName);
            }
        }

        if (deviceSelected) {
            audioDeviceBox.setSelectedItem(audioDevice.mediaLabel);
        }

        // attach our listeners
        audioDeviceBox.addActionListener(this);

        // select the audio format
        selectAudioFormat(audioFormat);
    }

    /**
     * Selects the audio format for the selected audio device, preferring
     * mono formats with the lowest sample rate.
     * @param inputAudioFormat the stored audio format, or null
     */
    private void selectAudioFormat(AudioFormat inputAudioFormat) {
        // get selected device
        int index = audioDeviceBox.getSelectedIndex();

        // get supported audio formats
        CaptureDeviceInfo capdev = (CaptureDeviceInfo) audioDevices.elementAt(index);
        Format[] formats = capdev.getFormats();

        // compare each supported format with the current choice
        for (int idx = 0; idx < formats.length; idx++) {
            if (formats[idx] instanceof AudioFormat) {
                AudioFormat format = (AudioFormat) formats[idx];

                // With no stored format, the first audio format seeds the choice.
                if (inputAudioFormat == null) {
                    inputAudioFormat = format;
                }

                // Any mono format (at most one channel) whose sample rate is at or below the
                // current choice replaces it, even a stored format: a stored 44100 Hz stereo
                // format with an 8000 Hz mono format listed ends at 8000 Hz mono; a later mono
                // format of equal rate wins over an earlier one.
                if (format.getChannels() <= 1 &&
                        inputAudioFormat.getSampleRate() >= format.getSampleRate()) {
                    inputAudioFormat = format;
                }
            }
        }

        // Written even when the loop replaced nothing, so the stored format then stays current.
        this.audioFormat = inputAudioFormat;
    }

    /**
     * Save the device settings.
     *
     */
    private void saveSettings() {
        // Without a plugin, the choices are available only through the getters.
        if (settings == null) {
            return;
        }

        // store the audio settings
        FormatSettings audioDevice = settings.createDeviceConfig();
        // A fresh config comes from the plugin each time; the label is whatever the box shows,
        // null if the box is empty.
        audioDevice.enabled = isAudioEnabled();
        audioDevice.mediaLabel = (String) audioDeviceBox.getSelectedItem();

        // A null format leaves the config's format as createDeviceConfig made it rather than
        // clearing it.
        if (audioFormat != null) {
            audioDevice.format = audioFormat;
        }

        settings.setAudioDevice(audioDevice);

        // store the video settings
        FormatSettings videoDevice = settings.createDeviceConfig();
        // Video is saved the same way; the saved format is the videoFormat field, without the
        // frame-rate override that getSelectedVideoFormat applies.
        videoDevice.enabled = isVideoEnabled();
        videoDevice.mediaLabel = (String) videoDeviceBox.getSelectedItem();

        if (videoFormat != null) {
            videoDevice.format = videoFormat;
        }

        settings.setVideoDevice(videoDevice);
    }

    @Override
    public String toString() {
        // Joins the locators of the enabled, selected devices with " & ", audio first; the result
        // is empty when neither path is active.
        String value = "";

        // get the locator
        CaptureDeviceInfo capdev = getSelectedAudioDevice();

        if (capdev != null && isAudioEnabled()) {
            MediaLocator ml = capdev.getLocator();

            if (value.length() > 0) {
                value += " & ";
            }

            value += ml.toString();
        }

        capdev = getSelectedVideoDevice();

        if (capdev != null && isVideoEnabled()) {
            MediaLocator ml = capdev.getLocator();

            if (value.length() > 0) {
                value += " & ";
            }

            value += ml.toString();
        }

        return value;
    }

    /**
     * Save our settings and close dialog.
     * @return true to indicate ok
     */
    public boolean applyAndClose() {
        // just store the settings
        saveSettings();

        setAccepted(true);
        close();

        return true;
    }

    /**
     * Handle change notifications from the combo boxes.
     */
    public void actionPerformed(ActionEvent e) {
        // Events fired while a list is being refilled are dropped.
        if (updating) {
            return;
        }

        Object source = e.getSource();

        if (source == videoDeviceBox) {
            // A new video device gets a fresh default size and format; stored settings are not
            // consulted here.
            selectDefaultVideoFormat(null);
        } else if (source == audioDeviceBox) {
            // A new audio device gets the mono, lowest-rate choice from its own formats.
            selectAudioFormat(null);
        } else if (source == formatBox) {
            // formatBox and videoFormatList are filled together, so the index maps straight to the
            // format.
            videoFormat = (VideoFormat) videoFormatList.elementAt(formatBox.getSelectedIndex());
        } else if (source == encodingBox) {
            populateVideoFormats(null);
        } else {
            // Only the two size radio buttons reach this branch, as they are the remaining
            // registered sources; switching size refills the encodings and then the formats.
            populateEncodings(null);
        }
    }

    private javax.swing.JPanel audioPanel;
    private javax.swing.JPanel audioSpacer;
    /**
     * Declared as JComboBox but created as CaptureComboBox in initComponents, like the other combo
     * boxes.
     */
    private javax.swing.JComboBox audioDeviceBox;
    private javax.swing.JPanel videoPanel;
    private javax.swing.JRadioButton smallSizeButton;
    private javax.swing.JRadioButton largeSizeButton;
    private javax.swing.JComboBox encodingBox;
    private javax.swing.JComboBox videoDeviceBox;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel spacer;
    private javax.swing.JLabel frameRateLabel;
    private javax.swing.JComboBox frameRateBox;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JComboBox formatBox;
    private javax.swing.ButtonGroup sizeGroup;

}
