package unnamed;

import java.util.ArrayList;

/**
 * This is a generic Chain-of-Responsibility to allow a sequential stream of
 * responsibility be traversed until an exit condition is met.  The pipeline
 * consists of a stream of PipelineNode's, which adhere to the output of one,
 * being input to the next.  The setInput allows the caller to influence the
 * actual input object.  Pipelines can be used to execute a sequence of commands that
 * have the same implementation or behavior.  They can also be used to
 * determine the first true (or false) return value for a rule.
 * <p/>
 *
 */

public class NodeChain implements ChainActions {

    /**
     * Nodes within the chain, to be executed.
     */
    private ArrayList<PipelineNode> nodes;
    /**
     * The input to execute against
     */
    private Object input;
    /**
     * The state of the chain.  ex: running
     */
    private int state;

    /**
     * Constructor
     */
    public NodeChain() {
        super();
        nodes = new ArrayList<PipelineNode>();
        input = null;
        state = 0;
    }

    /**
     * Set the object input.
     *
     * @param aInput Object to set as input.
     */
    public void setInput(final Object aInput) {
        input = aInput;
    }

    /**
     * Adds a node to the pipeline of work.
     *
     * @param aNode Node to add.  Nodes are unique to a Pipeline
     * @return This chain.
     */
    public NodeChain addNode(final PipelineNode aNode) {

        if (aNode != null) {
            // Nodes equal to one already present are ignored. Insertion order is execution order.
            if (nodes.contains(aNode) == false) {
                nodes.add(aNode);
            }
        }
        return this;
    }

    /**
     * This actually performs the work of the pipeline.
     * <p/>
     * The loop for this method will loop until one of the following occurs:
     * <ol>
     * <li>End of the pipeline</li>
     * <li>The pipeline is stopped or exited</li>
     * <li>Any node within the pipeline returns a <code>false</code> value</li>
     * </ol>
     *
     * @return <code>true</code> if the pipeline was executed completely, no error.
     * <code>false</code> if there was either an error or the pipeline exit or stopped.
     */
    public boolean execute() {
        boolean result = false;

        // An empty chain reports false, not success.
        if ((nodes != null) && (nodes.size() > 0)) {

            // Nodes can change state through the ChainActions they receive: 1 stops the run with
            // false and 2 with true. It is checked only before each node, so a change made by the
            // last node does not alter the true result.
            state = 0;

            // The stored input is never replaced, so every run starts from the same object.
            Object mInputObject = input;

            for (PipelineNode node : nodes) {
                if (state == 1) {
                    return false;
                } else if (state == 2) {
                    return true;
                } else {
                    node.setActions(this);
                    // A rejected input ends the run with false before perform, and that node's
                    // actions are not cleared.
                    if (node.acceptInput(mInputObject) == false) {
                        return false;
                    } else {
                        node.perform();
                        node.clearActions();
                        // Each node's output, possibly null, is the next node's input.
                        mInputObject = node.getOutput();
                    }
                }
            }
            result = true;
        }
        return result;
    }
}
