package unnamed;

/**
 * PipelineNode is a class that can be used to provide implementations for
 * work that needs to be done.  Concrete derived implementations of this work
 * can be grouped into a "pipeline" and run together.  PipelineNode objects are
 * "chained" together to execute in sequence (using the Chain-of-Responsiblity pattern)
 * The input for the node can be used as the output from the prior node and the
 * output can be used to feed the work for the next contained node. The chain will
 * execute until the complete list of nodes will be completed OR work does not satisfy
 * the next node's input.
 * <p/>
 * PipelineNodes consist only of a process step to perform a transformation of
 * input to output.  Control over the pipeline's execution is made by the
 * containing chain.
 * <p/>
 *
 */

public abstract class PipelineNode {

    /**
     * Input to perform work from
     */
    private Object input;
    /**
     * Working output from which to provide input to the next PipelineNode instance
     */
    private Object output;
    /**
     * The actions for the pipe chain
     */
    private ChainActions actions;

    /**
     * Constructor
     */
    public PipelineNode() {
        super();
        input = null;
        output = null;
        actions = null;
    }

    /**
     * Makes the action interface null
     */
    public void clearActions() {
        // The chain calls this after perform, but not when validateInput rejected the input.
        actions = null;
    }

    /**
     * Sets the actions used by this instance so that it has availability
     * to the containing chain's actions.
     *
     * @param aActions Actions that can be taken.
     */
    final void setActions(final ChainActions aActions) {
        // Package-private and final so that only the chain sets the actions. They are present
        // during validateInput and perform.
        actions = aActions;
    }

    /**
     * Sets the input for the node.
     *
     * @param aInput input to be processed.
     * @return <code>true</code> if the input is validated, <code>false</code>, otherwise
     */
    final boolean acceptInput(final Object aInput) {
        // The input is stored before validation, so getInput returns it even when it was rejected.
        input = aInput;
        return validateInput(aInput);
    }

    /**
     * Returns the input that was passed to this node.
     *
     * @return The input passed into this instance
     */
    protected Object getInput() {
        return input;
    }

    /**
     * Sets the output from this instance.  This will
     * be used by the contained chain to provide the
     * next input to the next instance.  This should
     * only be performed as part of the perform method.
     *
     * @param aOutput object to be used as output
     */
    protected void setOutput(final Object aOutput) {
        // Output is never cleared between runs. A perform that skips this call passes on its
        // previous run's output, or null on the first run.
        output = aOutput;
    }

    /**
     * Returns the given output provided by this instance.
     * This should only be consumed by the containing
     * chain to provide the input to the next node.
     *
     * @return output from this node or null if none was set.
     */
    Object getOutput() {
        // Read by the chain right after perform to feed the next node.
        return output;
    }

    /**
     * Validation of the input object to the node.  Necessary
     * to ensure that errors can be detected before processing
     * a complete pipeline.
     *
     * @param aInput input object that should be validated.
     * @return <code>true</code> if the object is valid, <code>false</code>, otherwise
     */
    public abstract boolean validateInput(final Object aInput);

    /**
     * Executes the work of the node.  Implementations of this
     * method must use the {@link PipelineNode#setOutput(Object)} method
     * to provide a valid output to the next instance in the
     * chain.
     */
    public abstract void perform();
}
