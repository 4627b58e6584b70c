package jobs;

import coroutine.ContextElement;

/** The job of a coroutine context. */
public class JobElement implements ContextElement {
}
