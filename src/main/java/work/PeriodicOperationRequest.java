/*
 * An OperationRequest for periodic work that adds nothing to its parent's fields.
 */
package work;

import java.util.Set;

import workmanager.plugin.WorkSpecRecord;

public final class PeriodicOperationRequest extends OperationRequest {
    public PeriodicOperationRequest(WorkSpecRecord workSpec, Set<String> tags) {
        super(workSpec, tags);
    }
}
