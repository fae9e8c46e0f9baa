/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: the panel of a mode's viewer, with the host's initializer controls around it. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ModeContainer extends JPanel {
    private final JPanel it = new JPanel();
    private final DefaultListModel<String> initializerNames = new DefaultListModel<>();
    private final JList<String> initializerList = new JList<>(initializerNames);
    private final JTextField initializerName = new JTextField(12);
    private final JTextField initializerComment = new JTextField(20);
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private boolean refreshing;

    public ModeContainer() {
        initializerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initializerList.addListSelectionListener(e -> {
            if (!refreshing && !e.getValueIsAdjusting() && initializerList.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", initializerList.getSelectedIndex());
            }
        });
        initializerName.setToolTipText("Name of the selected initializer (Enter applies it)");
        initializerName.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", initializerName.getText());
            setSelectedInitializer(initializerList.getSelectedIndex());
        });
        initializerComment.setToolTipText("Comment of the selected initializer (Enter applies it)");
        initializerComment.addActionListener(e ->
            fireViewerEvent("action", "initializerComment", initializerComment.getText()));
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
    }

    /** @return the panel the mode's viewer lays itself out on */
    public JPanel getIt() {
        return it;
    }

    /** Lays out the initializer controls around the mode's panel. */
    public void relayout() {
        removeAll();
        setLayout(new BorderLayout());
        JPanel controls = new JPanel();
        controls.add(new JLabel("Initializer"));
        controls.add(initializerName);
        controls.add(new JLabel("Comment"));
        controls.add(initializerComment);
        controls.add(addButton);
        controls.add(removeButton);
        add(controls, BorderLayout.NORTH);
        add(new JScrollPane(initializerList), BorderLayout.WEST);
        add(it, BorderLayout.CENTER);
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    /** Shows the initializers given and selects one, without sending initializerChanged. */
    public void setSelectedInitializer(int index) {
        refreshing = true;
        initializerNames.clear();
        for (Initializer initializer : initializers) {
            initializerNames.addElement(initializer.getName());
        }
        initializerList.setSelectedIndex(index);
        initializerName.setText(initializers.get(index).getName());
        initializerComment.setText(initializers.get(index).getComment());
        removeButton.setEnabled(initializers.size() > 1);
        refreshing = false;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    public void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
