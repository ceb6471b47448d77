/*
 * Presents a two-page wizard for a broadcast dialog: the first card picks audio and video capture,
 * the second offers Advanced Options. Either exit copies the checkbox choices into the dialog
 * through setSourceSelection. Finishing applies the dialog and closes the wizard if the dialog
 * accepted; Advanced Options sets accepted and closes, so the onClose runnable shows the full
 * dialog. close releases the dialog's processor unless one of the two accepted, then runs onClose.
 */
package app.media;

import com.uvc.gui.WindowLayoutUtil;
import com.uvc.ui.HeaderPanel;
import com.uvc.ui.BaseDialog;
import locale.ResourceBundleProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class StartConversationWizard extends BaseDialog implements com.uvc.ui.wizard.WizardSteps {
	private com.uvc.ui.wizard.WizardNavigationBar navigationBar;
	private JCheckBox audioCheckBox;
	private JPanel checkBoxPanel;
	private JPanel spacerPanel;
	private JCheckBox videoCheckBox;
	/**
	 * Assigned true in onAccept; the onClose runnable reads it to decide whether the broadcast
	 * dialog is shown next.
	 */
	protected boolean accepted = false;
	private JButton advancedButton;
	private JPanel cardPanel;
	private JLabel readyLabel;
	private HeaderPanel selectionPanel;
	private JPanel selectionPage;
	private JPanel readyPage;
	private BroadcastDialog broadcastDialog;
	/**
	 * Run from close() after the processor check and before the dialog itself closes.
	 */
	private Runnable onClose;
	private ResourceBundle strings = ResourceBundleProvider.getBundle(
			"Resources/Messenger/LocaleInfo");

	StartConversationWizard(java.awt.Frame parent, boolean modal,
			BroadcastDialog broadcastDialog) {
		super(parent, modal);

		// The parent shows a wait cursor while the UI is built and laid out, and its cursor is
		// cleared once layout finishes.
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		buildUi();
		this.broadcastDialog = broadcastDialog;
		// Each checkbox is usable only when the dialog reports that source; audio starts selected
		// when available, while video never starts selected.
		audioCheckBox.setEnabled(broadcastDialog.hasAudioSource());
		videoCheckBox.setEnabled(broadcastDialog.hasVideoSource());
		if (broadcastDialog.hasAudioSource()) {
			audioCheckBox.setSelected(true);
		}
		com.uvc.ui.wizard.HeaderBanner banner = new com.uvc.ui.wizard.HeaderBanner(null,
				strings.getString("This_wizard_helps_you_start_an_audio_or_video_conversation_with_your_friends."),
				new ImageIcon(getClass().getResource("/Icons/Radar.gif")));

		getContentPane().add(banner, BorderLayout.NORTH);
		banner.setActive(true);
		navigationBar = new com.uvc.ui.wizard.WizardNavigationBar(this, this, false);
		getContentPane().add(navigationBar, BorderLayout.SOUTH);
		WindowLayoutUtil.applyLayout(this, true, true);
		parent.setCursor(
				null);

	}

	void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	/**
	 * Cards are named Panel1 and Panel2, and the page methods depend on this, mapping page index n
	 * to Panel plus n + 1.
	 */
	private void buildUi() {
		cardPanel = new JPanel();
		selectionPage = new JPanel();
		checkBoxPanel = new JPanel();
		audioCheckBox = new JCheckBox();
		videoCheckBox = new JCheckBox();
		spacerPanel = new JPanel();
		selectionPanel = new HeaderPanel();
		readyPage = new JPanel();
		readyLabel = new JLabel();
		advancedButton = new JButton();
		setTitle(
				strings.getString("Start_audio_or_video_conversation"));

		cardPanel.setLayout(new CardLayout());
		selectionPage.setLayout(new GridBagLayout());
		checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));
		checkBoxPanel.setLayout(new GridLayout(2, 0, 5, 5));
		audioCheckBox.setText(
				strings.getString("Use_Audio_capture_(Microphone_required)"));
		checkBoxPanel.add(audioCheckBox);
		videoCheckBox.setText(
				strings.getString("Use_Video_capture_(Webcam_required)"));
		checkBoxPanel.add(videoCheckBox);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(15, 30, 0, 20);
		selectionPage.add(checkBoxPanel, gridBagConstraints1);
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.insets = new Insets(0, 0, 30, 0);
		selectionPage.add(spacerPanel, gridBagConstraints3);
		selectionPanel.setText(
				strings.getString("Select_Video_or_Audio_options"));

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.insets = new Insets(40, 20, 0, 20);
		selectionPage.add(selectionPanel, gridBagConstraints7);
		cardPanel.add(selectionPage, "Panel1");
		readyPage.setLayout(new GridBagLayout());

		readyLabel.setText(
				strings.getString("You_are_ready_to_start.__If_you_would_like_to_select_additional_options_click_below."));

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(40, 20, 0, 20);
		readyPage.add(readyLabel, gridBagConstraints4);
		advancedButton.setText(
				strings.getString("Advanced_Options"));

		advancedButton.addActionListener(new AdvancedOptionsListener(this));
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.anchor = GridBagConstraints.NORTH;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.insets = new Insets(10, 20, 0, 20);
		readyPage.add(advancedButton, gridBagConstraints6);
		cardPanel.add(readyPage, "Panel2");
		getContentPane().add(cardPanel, BorderLayout.CENTER);
	}

	/**
	 * Stores the selection, then sets accepted before close() so the onClose runnable sees it and
	 * opens the broadcast dialog; without it close() would release the processor.
	 */
	void onAccept(ActionEvent event) {
		broadcastDialog.setSourceSelection(audioCheckBox.isSelected(), videoCheckBox.isSelected());
		accepted = true;
		close();
	}

	/**
	 * Releasing only when neither the dialog nor this wizard accepted means abandoning the wizard
	 * frees the processor, while an accepted path keeps it for the session.
	 */
	@Override
	public void close() {
		if (!broadcastDialog.isAccepted() && !accepted)
			broadcastDialog.releaseProcessor();
		if (onClose != null)
			onClose.run();
		super.close();
	}

	/**
	 * Pushes the selection and asks the dialog to apply and close; only if the dialog then reports
	 * accepted does the wizard close and return true, otherwise it stays open and returns false.
	 */
	public boolean finish() {
		broadcastDialog.setSourceSelection(audioCheckBox.isSelected(), videoCheckBox.isSelected());
		broadcastDialog.applyAndClose();
		if (broadcastDialog.isAccepted()) {
			setAccepted(true);
			close();
			return true;
		}
		return false;
	}

	/**
	 * Page 0 stays put; otherwise it steps back, so page 1 becomes 0 and shows Panel1.
	 */
	public int previousPage(int page) {
		if (page == 0) {
			return page;
		}
		page--;

		((CardLayout) cardPanel.getLayout()).show(cardPanel,
				"Panel" + Integer.toString(page + 1));
		return page;
	}

	/**
	 * On the last page, index 1 of 2, this calls finish and keeps the page; otherwise page 0
	 * becomes 1 and Panel2 is shown.
	 */
	public int nextPage(int page) {
		if (page >= getPageCount() - 1) {
			finish();
			return page;
		}
		page++;

		((CardLayout) cardPanel.getLayout()).show(cardPanel,
				"Panel" + Integer.toString(page + 1));
		return page;
	}

	public boolean isLastPage(int page) {
		return (page == getPageCount() - 1);
	}

	/**
	 * Must match the number of cards added in buildUi.
	 */
	public int getPageCount() {
		return 2;
	}
}
