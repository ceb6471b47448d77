/*
 * Lets the user pick the output content type, the encoding of each track and the video output size
 * for a media Processor. setProcessor reads the processor's supported content descriptors and
 * track controls, fills the output mode box and builds parallel lists of per-track options and
 * controls for audio and video. Choosing an output mode sets that descriptor on the processor and
 * refills the encoding lists. Choices made in the combo boxes are kept in TrackOption objects and
 * reach the track controls only when applyTrackFormats is called. The updating flag keeps events
 * fired by programmatic refills of the boxes from being handled as user choices.
 */
package app.media;

import com.uvc.ui.BaseDialog;
import com.uvc.ui.CaptureComboBox;
import com.uvc.gui.MessageDialogs;
import com.uvc.gui.WindowLayoutUtil;
import com.uvc.gui.components.ButtonBar;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import locale.ResourceBundleProvider;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.media.Format;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreviewManager extends BaseDialog implements ActionListener
{
	private Processor processor = null;
	/**
	 * Set by setProcessor and compared with the BroadcastDialog types, both to choose the mimetype
	 * to preselect and, in network mode, to limit the offered content types.
	 */
	private String outputMode = BroadcastDialog.TYPE_DEFAULT;
	
	// Supported Output Types
	private ContentDescriptor[] supportedDescriptors = null;
	/**
	 * Maps each display string in outputModeBox to its ContentDescriptor, so a selection can be
	 * turned back into a descriptor; rebuilt on every populateContentDescriptors call.
	 */
	private Hashtable descriptorsByName = null;
	
	// Track and Format Info.
	private TrackControl[] trackControls = null;
	/**
	 * When non-null, only these content types are offered, compared ignoring case; null falls back
	 * to the output-mode rule in isContentTypeAllowed. It must be set before setProcessor for the
	 * filter to apply.
	 */
	private String[] allowedContentTypes = null;
	
	// Options and controls for the tracks.
	private Vector audioOptions;
	private Vector videoOptions;

	/**
	 * Index i of audioOptions, audioControls and the audioTrackBox items all refer to the same
	 * track, and the same holds for the video vectors and videoTrackBox; populateTracks rebuilds
	 * all of them together.
	 */
	private Vector audioControls;
	private Vector videoControls;
	
	// Flags
	private boolean updating = false;
	
	/**
	 * Parent window for the error messages shown by applyTrackFormats.
	 */
	private Dialog owner;
	
	/**
	 * Supplies the dialog's localized texts, including the first item of the size box.
	 */
	private ResourceBundle rb = ResourceBundleProvider.getBundle("Resources/Messenger/LocaleInfo");
	
  // User-interface
    
    private JComboBox audioEncodingBox;
    private JPanel audioPanel;
    private JComboBox audioTrackBox;
    private JComboBox outputModeBox;
    private JLabel audioEncodingLabel;
    private JLabel videoEncodingLabel;
    private JLabel outputModeLabel;
    private JLabel outputSizeLabel;
    private JPanel topPanel;
    private JPanel mainPanel;
    private JPanel audioFiller;
    private JPanel videoFiller;
    private JComboBox videoEncodingBox;
    private JPanel videoPanel;
    private JComboBox videoSizeBox;
    private JComboBox videoTrackBox;

    /**
     * Constructs the output options dialog.
     */
    public PreviewManager(Dialog owner, boolean modal) {
        super(owner, modal);
        // buildLayout creates every combo box, so it must run before initControls fills and wires
        // them.
        buildLayout();
        this.owner = owner;
        // A failure while wiring the controls is logged rather than thrown, so the dialog is still
        // built and the button bar is still added.
        try{
          initControls();
        }
        catch (Throwable e) {
        	UVCLogger.error(e, null, true);
        }
        getContentPane().add(new ButtonBar(this, false), BorderLayout.SOUTH);
    }
    
    /** 
     * Restricts the offered output content types to the given ones.
     */
    public void setAllowedContentTypes(String[] types)
    {
    	allowedContentTypes = types;
    }
    
  /**
   * Fills the output size box and registers this dialog
   * as listener of the combo boxes.
   */
    private void initControls() {
    	// actionPerformed relies on this order: index 0 keeps the source size and indexes 1 to 4
    	// map to the sizes listed below.
    	videoSizeBox.addItem(rb.getString("Same_as_source"));
    	videoSizeBox.addItem("160x120");
    	videoSizeBox.addItem("176x144");
    	videoSizeBox.addItem("320x240");
    	videoSizeBox.addItem("352x288");
    	
    	videoSizeBox.addActionListener(this);
    	outputModeBox.addActionListener(this);
    	videoTrackBox.addActionListener(this);
    	audioTrackBox.addActionListener(this);
    	audioEncodingBox.addActionListener(this);
    	videoEncodingBox.addActionListener(this);
	}

  /**
   * This method sets the processor for the player that needs to be configured.
   *
   */
    public void setProcessor(Processor player, String mimetype, String outputMode)
    {
		this.processor = player;
		// outputMode is stored before populateContentDescriptors runs, because
		// isContentTypeAllowed reads it to filter network output.
		this.outputMode = outputMode;
		
		if (player == null)
			return;

		// Both arrays are read once here; later refills and applyTrackFormats work from them
		// through the control vectors.
		supportedDescriptors = player.getSupportedContentDescriptors();
		trackControls = player.getTrackControls();

		// Populate the content type box.  
		populateContentDescriptors();

		// Network and screen modes replace the caller's mimetype with the name of the raw RTP or
		// raw descriptor, the same string form stored in outputModeBox.
		if (outputMode.equals(BroadcastDialog.TYPE_NETWORK))
			mimetype = (new ContentDescriptor(FileTypeDescriptor.RAW_RTP)).toString();
			
		if (outputMode.equals(BroadcastDialog.TYPE_SCREEN))
			mimetype = (new ContentDescriptor(FileTypeDescriptor.RAW)).toString();
		
		// updating is false here, so the action event from this selection runs
		// applyContentDescriptor, which sets the descriptor on the processor and fills the
		// encoding boxes.
		if (mimetype != null)
			outputModeBox.setSelectedItem(mimetype);

		WindowLayoutUtil.applyLayout(this, true, true);
    }
    
    /**
     * Copies each stored TrackOption onto its TrackControl, video tracks first and then audio. A
     * disabled option disables the track, an enabled one without a format shows an error and
     * disables the track, and any other is enabled with its chosen format. Audio options start
     * with a null format and get one only once populateAudioFormats or an encoding choice has
     * handled that track.
     */
    public void applyTrackFormats()
    {
    	int i, n;

    	// Go through the video tracks.
    	n = videoOptions.size();
    	for (i = 0; i < n; i++)
    	{
    		TrackOption option = (TrackOption)videoOptions.elementAt(i);
    		TrackControl control = (TrackControl)videoControls.elementAt(i);
    		
    		if (!option.enabled)
    			control.setEnabled(false);
     		else if (option.format == null)
    		{
    			MessageDialogs.showMessage(owner, rb.getString("Internal_error._Unable_to_match_choosen_video_format._Track_will_be_disabled."), 
    							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 
    							2, true);
    			control.setEnabled(false);
    		}
    		else
    		{
    			control.setEnabled(true);
    			control.setFormat(option.format);
    		}
    	}
    	
    	// Go through the audio tracks.
    	n = audioOptions.size();
    	for (i = 0; i < n; i++)
    	{
    		TrackOption option = (TrackOption)audioOptions.elementAt(i);
    		TrackControl control = (TrackControl)audioControls.elementAt(i);
    		
    		if (!option.enabled)
    			control.setEnabled(false);
     		else if (option.format == null)
    		{
    			MessageDialogs.showMessage(owner, rb.getString("Internal_error._Unable_to_match_choosen_video_format._Track_will_be_disabled."), 
    							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 
    							2, true);
    			control.setEnabled(false);
    		}
    		else
    		{
    			control.setEnabled(true);
    			control.setFormat(option.format);
    		}
    	}
    }
    
    /**
     * Returns one flag per video track in videoTrackBox order, read from the TrackOption objects
     * rather than from the track controls.
     */
    public boolean[] getVideoTrackEnabled()
    {
    	boolean[] enabled;
    	int n;
    	
    	n = videoOptions.size();
    	enabled = new boolean[n];
    	
    	for (int i = 0; i < n; i++)
    	{
    		TrackOption option = (TrackOption)videoOptions.elementAt(i);
			enabled[i] = option.enabled;
    	}
    	
    	return enabled;
    }
    
    /**
     * Audio counterpart of getVideoTrackEnabled; each returns an empty array when the processor
     * has no track of that kind.
     */
    public boolean[] getAudioTrackEnabled()
    {
    	boolean[] enabled;
    	int n;
    	
    	n = audioOptions.size();
    	enabled = new boolean[n];
    	
    	for (int i = 0; i < n; i++)
    	{
    		TrackOption option = (TrackOption)audioOptions.elementAt(i);
			enabled[i] = option.enabled;
    	}
    	
    	return enabled;
    }
    
    //
    // Updates the track options when one of the combo boxes changes.
    //
    public void actionPerformed(ActionEvent ae) {
    
		// Ignores events fired while code refills the boxes, which would otherwise read a
		// selection that is still being built.
		if (updating) return;

		Object source = ae.getSource();
		
		if (source == outputModeBox)
			applyContentDescriptor();
		else if (source == videoTrackBox)
			populateVideoFormats();
		else if (source == audioTrackBox)
			populateAudioFormats();
		else if (source == audioEncodingBox)
		{
			// The encoding box lists the control's supported formats in the same order, so its
			// selected index points straight into that array.
			int selIndex = audioTrackBox.getSelectedIndex();
			TrackOption option = (TrackOption)audioOptions.elementAt(selIndex);
			TrackControl control = (TrackControl)audioControls.elementAt(selIndex);
			int formatNum = audioEncodingBox.getSelectedIndex();
			Format[] formats = control.getSupportedFormats();
			option.format = formats[formatNum];
		}
		else if (source == videoEncodingBox)
		{
			int selIndex = videoTrackBox.getSelectedIndex();
			TrackOption option = (TrackOption)videoOptions.elementAt(selIndex);
			TrackControl control = (TrackControl)videoControls.elementAt(selIndex);
			int formatNum = videoEncodingBox.getSelectedIndex();
			Format[] formats = control.getSupportedFormats();
			option.format = formats[formatNum];
		}
		else if (source == videoSizeBox)
		{
			// The format is read again from the encoding selection each time, so a size change
			// always starts from the unscaled format instead of building on an earlier resize.
			int selIndex = videoTrackBox.getSelectedIndex();
			TrackOption option = (TrackOption)videoOptions.elementAt(selIndex);
			TrackControl control = (TrackControl)videoControls.elementAt(selIndex);
			int formatNum = videoEncodingBox.getSelectedIndex();
			Format[] formats = control.getSupportedFormats();
			option.format = formats[formatNum];

			Dimension size = null;

			// Example: an H263 encoding at index 0, the same-as-source item, is forced to 176x144;
			// any other encoding at index 0 leaves size null and keeps the source size, while
			// index 3 gives 320x240.
			if (option.format.getEncoding().indexOf("H263") != -1 && 
				videoSizeBox.getSelectedIndex() == 0)
				size = new Dimension(176, 144);
			else if (videoSizeBox.getSelectedIndex() == 1)
				size = new Dimension(160, 120);
			else if (videoSizeBox.getSelectedIndex() == 2)
				size = new Dimension(176, 144);
			else if (videoSizeBox.getSelectedIndex() == 3)
				size = new Dimension(320, 240);
			else if (videoSizeBox.getSelectedIndex() == 4)
				size = new Dimension(352, 288);

			if (size != null)
			{
				// Builds a new VideoFormat with the same encoding, maximum data length and data
				// type but the chosen size, and leaves the frame rate unspecified.
				option.format = new VideoFormat(option.format.getEncoding(), size, ((VideoFormat)option.format).getMaxDataLength(), option.format.getDataType(), 
									Format.NOT_SPECIFIED);
			}
		}
	}
	
	/**
	 * Rebuilds outputModeBox and descriptorsByName from those supported descriptors that pass
	 * isContentTypeAllowed, then rebuilds the track lists.
	 */
	private void populateContentDescriptors()
	{
		// Set while the box is emptied and refilled, so the events this fires do not reach
		// applyContentDescriptor.
		updating = true;
		
		outputModeBox.removeAllItems();
		
		int n = supportedDescriptors.length;
		descriptorsByName = new Hashtable();

		for (int i = 0; i < n; i++)
		{
			if (isContentTypeAllowed(supportedDescriptors[i].getContentType()))
			{
				String contentName = supportedDescriptors[i].toString();
				outputModeBox.addItem(contentName);
				descriptorsByName.put(contentName, supportedDescriptors[i]);
			}
		}

		updating = false;
		
		populateTracks();
	}
	
	/**
	 * Splits trackControls into audio and video lists and names each track by kind and a count
	 * starting at 1. Example: tracks video, audio, video become Video 1, Audio 1 and Video 2, and
	 * index 1 of videoOptions pairs with trackControls[2]. Tracks of neither kind are skipped.
	 */
	private void populateTracks()
	{
		int n;
		int audCount = 0, vidCount = 0;

		audioOptions = new Vector();
		videoOptions = new Vector();
		
		audioControls = new Vector();
		videoControls = new Vector();
		
		updating = true;
		
		videoTrackBox.removeAllItems();
		audioTrackBox.removeAllItems();
		
		
		n = trackControls.length;
		for (int i = 0; i < n; i++)
		{
			Format format = trackControls[i].getFormat();

			if (format instanceof AudioFormat)
			{
				String trackName;
				audCount++;
				trackName = rb.getString("Audio") + " " + audCount;
					
				audioTrackBox.addItem(trackName);
				
				// Audio options start without a format, while video options start with the track's
				// current format, which populateVideoFormats then matches to preselect an
				// encoding.
				audioOptions.addElement(new TrackOption(this, null, trackControls[i].isEnabled()));
					
				audioControls.addElement(trackControls[i]);
			}
			else if (format instanceof VideoFormat)
			{
				String trackName;
				vidCount++;
				trackName = rb.getString("Video") + " " + vidCount;
					
				videoTrackBox.addItem(trackName);
					
				videoOptions.addElement(new TrackOption(this, format, trackControls[i].isEnabled()));
				videoControls.addElement(trackControls[i]);
			}
		}

		// A kind with no tracks has its whole panel hidden.
		audioPanel.setVisible(audCount > 0);
		videoPanel.setVisible(vidCount > 0);
		
		updating = false;
	}
	
	/**
	 * Refills the encoding box for the selected audio track and preselects the supported format
	 * that matches the stored choice.
	 */
	private void populateAudioFormats()
	{
		Format[] formats;
		
		if (audioOptions.isEmpty())
			return;
		
		updating = true;
		
		int selIndex = audioTrackBox.getSelectedIndex();
		TrackOption option = (TrackOption)audioOptions.elementAt(selIndex);
		TrackControl control = (TrackControl)audioControls.elementAt(selIndex);
		
		// With no choice yet, GSM over RTP at 8000 Hz, 8 bits, mono is stored and used as the
		// format to match.
		if (option.format == null)
			option.format = new AudioFormat("gsm/rtp", 8000.0, 8, 1);
		
		int which = 0;
		audioEncodingBox.removeAllItems();
		formats = control.getSupportedFormats();
		int n = formats.length;
		for (int i = 0; i < n; i++)
		{
			// The loop does not stop at a match, so the last matching format wins, and with no
			// match index 0 is selected. Example: if formats 1 and 2 both match, 2 is chosen.
			if (option.format.matches(formats[i]))
				which = i;
			audioEncodingBox.addItem(formats[i].toString());
		}

		audioEncodingBox.setSelectedIndex(which);
				
		updating = false;
	}
	
	/**
	 * Video counterpart of populateAudioFormats; when the stored format is null, nothing matches
	 * and the first supported format is selected.
	 */
	private void populateVideoFormats()
	{
		Format[] formats;
		int selIndex, i, n;
		
		if (videoOptions.isEmpty())
			return;
		
		updating = true;
		
		selIndex = videoTrackBox.getSelectedIndex();
		TrackOption option = (TrackOption)videoOptions.elementAt(selIndex);
		TrackControl control = (TrackControl)videoControls.elementAt(selIndex);

		int which = 0;
		videoEncodingBox.removeAllItems();
		formats = control.getSupportedFormats();
		n = formats.length;
		for (i = 0; i < n; i++)
		{
			if (option.format != null && option.format.matches(formats[i]))
				which = i;
			videoEncodingBox.addItem(formats[i].toString());
		}

		videoEncodingBox.setSelectedIndex(which);
				
		updating = false;
	}
	
	/**
	 * Sets the chosen descriptor on the processor, then refills both encoding boxes, since the
	 * formats a track supports can depend on the output content descriptor. A rejected descriptor
	 * is only reported on standard error, and the refill still runs.
	 */
	private void applyContentDescriptor()
	{
		String typeStr = (String)outputModeBox.getSelectedItem();
		ContentDescriptor cd = (ContentDescriptor)descriptorsByName.get( typeStr );
		
		if (processor.setContentDescriptor(cd) == null)
		{
			System.err.println("Error setting content descriptor on processor");
		}
		
		populateAudioFormats();
		populateVideoFormats();
	}
	
	/**
	 * An explicit allowed list takes precedence over the output mode. Without one, network mode
	 * admits only the package-name forms of the raw and raw RTP types, and any other mode admits
	 * every type.
	 */
	private boolean isContentTypeAllowed(String sContentType)
	{
		boolean allowed = false;
		
		if (allowedContentTypes != null)
		{
			for (int i = 0; i < allowedContentTypes.length && !allowed; i++)
			{
				if (allowedContentTypes[i].equalsIgnoreCase(sContentType))
				{
					allowed = true;
				}
			}
		}
		else if (outputMode.equals(BroadcastDialog.TYPE_NETWORK))
		{
			String cdRaw = ContentDescriptor.mimeTypeToPackageName(FileTypeDescriptor.RAW);
			String cdRawRtp = ContentDescriptor.mimeTypeToPackageName(FileTypeDescriptor.RAW_RTP);
			allowed = sContentType.equals(cdRaw) || sContentType.equals(cdRawRtp);
		}
		else
			allowed = true;
		
		return allowed;
	}

	/**
	 * Creates every component and lays out a top row with the output mode box, an Audio panel with
	 * track and encoding rows and a Video panel with track, encoding and size rows. Each panel's
	 * filler takes the spare height, so the rows stay at the top.
	 */
	private void buildLayout()
	{
		mainPanel = new JPanel();
		audioPanel = new JPanel();
		audioTrackBox = new CaptureComboBox();
		audioFiller = new JPanel();
		audioEncodingLabel = new JLabel();
		audioEncodingBox = new CaptureComboBox();
		videoPanel = new JPanel();
		videoTrackBox = new CaptureComboBox();
		videoFiller = new JPanel();
		videoEncodingLabel = new JLabel();
		videoEncodingBox = new CaptureComboBox();
		outputSizeLabel = new JLabel();
		videoSizeBox = new CaptureComboBox();
		topPanel = new JPanel();
		outputModeLabel = new JLabel();
		outputModeBox = new CaptureComboBox();

		setTitle(rb.getString("Output_Options"));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		audioPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("Audio")));
		audioPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 5);
		audioPanel.add(audioTrackBox, gridBagConstraints1);

		GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints2.weighty = 1.0;
		audioPanel.add(audioFiller, gridBagConstraints2);

		audioEncodingLabel.setText(rb.getString("Encoding:"));
		GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.insets = new Insets(10, 5, 0, 0);
		audioPanel.add(audioEncodingLabel, gridBagConstraints3);

		GridBagConstraints gridBagConstraints4;
		gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.insets = new Insets(10, 10, 0, 5);
		audioPanel.add(audioEncodingBox, gridBagConstraints4);

		mainPanel.add(audioPanel);
		videoPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("Video")));
		videoPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints11;
		gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 0;
		gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints11.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints11.weightx = 1.0;
		gridBagConstraints11.insets = new Insets(10, 10, 0, 5);
		videoPanel.add(videoTrackBox, gridBagConstraints11);

		GridBagConstraints gridBagConstraints21;
		gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 4;
		gridBagConstraints21.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints21.weighty = 1.0;
		videoPanel.add(videoFiller, gridBagConstraints21);

		videoEncodingLabel.setText(rb.getString("Encoding:"));
		GridBagConstraints gridBagConstraints31;
		gridBagConstraints31 = new GridBagConstraints();
		gridBagConstraints31.gridx = 0;
		gridBagConstraints31.gridy = 1;
		gridBagConstraints31.anchor = GridBagConstraints.WEST;
		gridBagConstraints31.insets = new Insets(10, 5, 0, 0);
		videoPanel.add(videoEncodingLabel, gridBagConstraints31);

		GridBagConstraints gridBagConstraints41;
		gridBagConstraints41 = new GridBagConstraints();
		gridBagConstraints41.gridx = 1;
		gridBagConstraints41.gridy = 1;
		gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints41.insets = new Insets(10, 10, 0, 5);
		videoPanel.add(videoEncodingBox, gridBagConstraints41);

		outputSizeLabel.setText(rb.getString("Output_Size:"));
		GridBagConstraints gridBagConstraints5;
		gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(10, 5, 0, 0);
		videoPanel.add(outputSizeLabel, gridBagConstraints5);

		GridBagConstraints gridBagConstraints6;
		gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(10, 10, 0, 5);
		videoPanel.add(videoSizeBox, gridBagConstraints6);

		mainPanel.add(videoPanel);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		topPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));

		outputModeLabel.setText(rb.getString("Output_Mode:"));
		topPanel.add(outputModeLabel);

		topPanel.add(outputModeBox);

		getContentPane().add(topPanel, BorderLayout.NORTH);

	}

	/**
	 * Closes the dialog and reports success; track formats are written to the processor by
	 * applyTrackFormats, not here.
	 */
	public boolean applyAndClose()
	{
		close();
		return true;
	}
  }
