/*
 * Checks that a process definition struct compares, deep-copies and renumbers its ids as expected.
 * `sample()` and its small factory helpers build a fresh, nested definition for each use. One test
 * clones that definition and changes nested children of the copy to prove the original stays
 * untouched. It then renumbers all ids through a `MappingIdAllocator` and checks that cross
 * references follow. The other test shows which differences `equalsContent` ignores (order, ids,
 * versions) and which single changes it still detects.
 */
package com.belnonex.iflow.dbadapter;

import static org.junit.Assert.*;

import com.belnonex.iflow.dbadapter.dataobjects.*;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;
import org.junit.Test;

/**
 * Comparing, copying and renumbering a process definition.
 */
public class ProcessDefinitionStructTest
{
	/** A definition with two activities joined by an arrow, timers, triggers, custom fields and data sets. */
	static ProcessDefinitionStruct sample()
	{
		// Each call builds new objects, so a second call gives an independent definition that can
		// serve as the untouched reference.
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = 1;
		pds.label = "Order";
		pds.owner = "ann";
		pds.majorVersion = 1;
		pds.formPath = new byte[] {1, 2};
		// The second activity sits at posX 100, so the two activities differ by position as well
		// as by label.
		pds.activityDefinitions = new ActivityDefinitionStruct[] {activity(10, "Start", 0), activity(11, "Approve", 100)};
		ActivityDefinitionStruct act = pds.activityDefinitions[1];
		act.activityTypeId = 2;
		act.privateData = new byte[] {5};
		act.timerDefinitions = new ActivityTimerDefinitionStruct[] {new ActivityTimerDefinitionStruct()};
		act.timerDefinitions[0].timerDefinitionId = 12;
		// The timer points back at activity 11 by id, which is a reference that renumbering has to
		// rewrite.
		act.timerDefinitions[0].activityDefinitionId = 11;
		act.timerDefinitions[0].label = "Due";
		act.triggerDefinitions = new TriggerDefinitionStruct[] {trigger(13, "OnAssign")};
		act.dataset.elements = new DataSetElementStruct[] {element("limit")};
		ArrowDefinitionStruct arrow = new ArrowDefinitionStruct();
		arrow.arrowDefinitionId = 20;
		// The arrow links activity 10 to activity 11 by id; after renumbering these two fields
		// must match the activities' new ids.
		arrow.srcActivityDefinitionId = 10;
		arrow.targetActivityDefinitionId = 11;
		arrow.posX2 = 100;
		arrow.label = "go";
		pds.arrowDefinitions = new ArrowDefinitionStruct[] {arrow};
		// Process timers get no id here, so only their label and timerData distinguish them.
		pds.timerDefinitions = new ProcessTimerDefinitionStruct[] {ptimer("Late", "2d"), ptimer("Later", "5d")};
		pds.triggerDefinitions = new TriggerDefinitionStruct[] {trigger(40, "OnStart"), trigger(41, "OnEnd")};
		// Only the first custom field gets a name, so the two fields differ and reversing them is
		// a visible change.
		pds.customFields = new NameValueStruct[] {new NameValueStruct(), new NameValueStruct()};
		pds.customFields[0].name = "dept";
		pds.dataset.elements = new DataSetElementStruct[] {element("amount")};
		return pds;
	}

	private static ActivityDefinitionStruct activity(long id, String label, int posX)
	{
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id;
		a.label = label;
		a.posX = posX;
		return a;
	}

	private static TriggerDefinitionStruct trigger(long id, String label)
	{
		TriggerDefinitionStruct t = new TriggerDefinitionStruct();
		t.id = id;
		t.label = label;
		// The condition is derived from the label, e.g. "OnAssign" gives "OnAssign > 0".
		t.conditions = label + " > 0";
		return t;
	}

	private static ProcessTimerDefinitionStruct ptimer(String label, String data)
	{
		ProcessTimerDefinitionStruct t = new ProcessTimerDefinitionStruct();
		t.label = label;
		t.timerData = data;
		return t;
	}

	private static DataSetElementStruct element(String name)
	{
		DataSetElementStruct e = new DataSetElementStruct();
		e.name = name;
		e.value = "7";
		e.isMeasure = true;
		return e;
	}

	@Test
	public void compareCopyAndRenumber() throws Exception
	{
		ProcessDefinitionStruct pds = sample();
		// Both `equals` and `equalsContent` must hold for a fresh clone.
		ProcessDefinitionStruct copy = pds.cloneStruct();
		assertEquals(pds, copy);
		assertTrue(pds.equalsContent(copy));

		// The copy shares no child with the original.
		ActivityDefinitionStruct act = copy.activityDefinitions[1];
		// Each line changes a different kind of nested child; if the clone shared any of them, the
		// original would no longer equal a new sample.
		act.timerDefinitions[0].label = "x";
		act.triggerDefinitions[0].hint = "x";
		act.privateData[0] = 9;
		act.dataset.elements[0].value = "x";
		copy.dataset.elements[0].value = "x";
		copy.customFields[0].value = "x";
		copy.arrowDefinitions[0].label = "x";
		assertEquals(sample(), pds);
		assertFalse(pds.equalsContent(copy));

		// The counter lives in a one-element array so the lambda can increment it; each old id
		// gets the next number, 1000, 1001 and so on.
		long[] next = {1000};
		pds.changeDefinitionIds(new MappingIdAllocator(old -> next[0]++));
		ArrowDefinitionStruct arrow = pds.arrowDefinitions[0];
		// The arrow's ends and the activity timer's back reference must now carry the activities'
		// new ids.
		assertEquals(pds.activityDefinitions[0].activityDefinitionId, arrow.srcActivityDefinitionId);
		assertEquals(pds.activityDefinitions[1].activityDefinitionId, arrow.targetActivityDefinitionId);
		assertEquals(pds.activityDefinitions[1].activityDefinitionId, pds.activityDefinitions[1].timerDefinitions[0].activityDefinitionId);
		// The new process id is also pushed into the arrow and the data set.
		assertEquals(pds.processDefinitionId, arrow.processDefinitionId);
		assertEquals(pds.processDefinitionId, pds.dataset.definitionId);
		// Five distinct values mean that no two renumbered objects received the same id.
		HashSet ids = new HashSet(Arrays.asList(pds.processDefinitionId, pds.activityDefinitions[0].activityDefinitionId,
			pds.activityDefinitions[1].activityDefinitionId, arrow.arrowDefinitionId, pds.triggerDefinitions[0].id));
		assertEquals(5, ids.size());
		// The process id came from the allocator, whose numbers start at 1000.
		assertTrue(pds.processDefinitionId >= 1000);
	}

	@Test
	public void equalsContentPairsByLabelAndPositionAndIgnoresOrderIdsAndVersions() throws Exception
	{
		ProcessDefinitionStruct pds = sample();
		ProcessDefinitionStruct other = pds.cloneStruct();
		// Reversing the arrays only changes order, which `equalsContent` must ignore while pairing
		// entries by other keys.
		Collections.reverse(Arrays.asList(other.activityDefinitions));
		Collections.reverse(Arrays.asList(other.timerDefinitions));
		Collections.reverse(Arrays.asList(other.triggerDefinitions));
		other.processDefinitionId = 99;
		other.majorVersion = 3;
		other.versionComment = "v3";
		other.creationTime = 5;
		other.activityDefinitions[0].activityDefinitionId = 98;
		// The arrow's start id changes too, yet content still matches, because arrows pair by
		// start point rather than by activity id.
		other.arrowDefinitions[0].srcActivityDefinitionId = 97;
		// `equals` sees the changed ids and versions, so it fails here while `equalsContent`
		// succeeds.
		assertFalse(pds.equals(other));
		assertTrue(pds.equalsContent(other));

		// Activities pair by position, arrows by start point, process timers and triggers by label.
		String[] changes = {"activity moved", "arrow end", "timer label", "timer data", "trigger id", "custom field order", "state"};
		// Each pass applies one change to a fresh clone, and both comparisons must then report a
		// difference.
		for (int i = 0; i < changes.length; i++) {
			ProcessDefinitionStruct changed = pds.cloneStruct();
			switch (i) {
			case 0: changed.activityDefinitions[1].posY = 5; break;
			case 1: changed.arrowDefinitions[0].posY2 = 5; break;
			case 2: changed.timerDefinitions[0].label = "Soon"; break;
			case 3: changed.timerDefinitions[1].timerData = "1d"; break;
			case 4: changed.activityDefinitions[1].triggerDefinitions[0].id = 5; break;
			// Custom fields, unlike activities, count in order.
			case 5: Collections.reverse(Arrays.asList(changed.customFields)); break;
			default: changed.state = 1;
			}
			assertFalse(changes[i], pds.equalsContent(changed));
			assertFalse(changes[i], pds.equals(changed));
		}
	}
}
