/*
 * Shows a non-modal table with one row per stream target: destination, port, and bytes and packets
 * sent, read from each target's send stream statistics. The rows are rebuilt each time the window
 * is made visible, so the figures are a snapshot rather than live values. The title and column
 * headers come from a resource bundle.
 */
package app.media;

import locale.ResourceBundleProvider;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.media.rtp.TransmissionStats;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The statistics of each RTP stream of a broadcast, as they are when the
 * window is shown.
 */
public class StatisticsWindow extends JDialog {

    /**
     * The list passed in by the owner, kept by reference; it is locked while read.
     */
    private final ArrayList<StreamTarget> targets;
    private final DefaultTableModel model;

    private ResourceBundle resources = ResourceBundleProvider.getBundle(
            "Resources/Messenger/LocaleInfo");

    public StatisticsWindow(TransmissionWindow owner, ArrayList<StreamTarget> targets) {
        super(owner, false);
        this.targets = targets;
        setTitle(resources.getString("Transmission_Statistics"));
        model = new DefaultTableModel(new Object[]{
                resources.getString("Destination"),
                resources.getString("Port"),
                resources.getString("Bytes_Sent"),
                resources.getString("Packets_Sent")}, 0);
        getContentPane().add(new JScrollPane(new JTable(model)));
        setSize(450, 150);
        setLocationRelativeTo(owner);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Old rows are dropped first so that repeat showings do not pile up rows; hiding skips
            // the refresh.
            model.setRowCount(0);
            // Holds the list's lock while iterating, so code that synchronizes on the same list
            // cannot change it mid-loop.
            synchronized (targets) {
                for (StreamTarget target : targets) {
                    TransmissionStats stats = target.sendStream.getSourceTransmissionStats();
                    model.addRow(new Object[]{target.destination, target.port,
                            stats.getBytesTransmitted(), stats.getPDUTransmitted()});
                }
            }
        }
        super.setVisible(visible);
    }
}
