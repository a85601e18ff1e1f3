/*
 * Holds one complete process definition as a mutable, serializable record of public fields: scalar
 * attributes, scripts and action-set strings, version data, a dataset, and arrays of activities,
 * arrows, process timers, custom fields and triggers. The constructor fills every array and the
 * dataset with empty instances. equals, equalsContent, cloneStruct and changeDefinitionIds all
 * read those array lengths without null checks, so callers must keep them non-null. equals
 * compares field by field and arrays by index. equalsContent skips identifiers, versions and
 * creation time, and pairs activities, arrows, timers and triggers by position or label.
 * cloneStruct copies nested structures deeply, and changeDefinitionIds renumbers the definition
 * and its children in place.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Fields are public and written directly by callers, and there are no accessors, so every rule
 * described here is kept only by the code that fills the object. Implementing Cloneable lets
 * cloneStruct start from Object.clone without a CloneNotSupportedException, and being final means
 * the instanceof test in equals accepts exactly this class.
 */
public final class ProcessDefinitionStruct implements Serializable, Cloneable
{
	/**
	 * Java serialization compares this value with the one recorded in a stream; keeping it fixed
	 * means field changes are not detected through a version mismatch.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced first by changeDefinitionIds, because every activity, arrow, timer, trigger and the
	 * dataset then copy the new value. equals compares it; equalsContent does not, so two copies
	 * with different ids can still match by content.
	 */
	public long processDefinitionId;

	/**
	 * Compared by both equals and equalsContent; in equalsContent it is the first field checked
	 * and seeds the running result.
	 */
	public long processTypeId;

	/**
	 * String fields start as empty strings rather than null. equals treats two nulls as equal and
	 * null against any non-null as unequal. equalsContent compares the nested structures' strings
	 * with equals without a null test, so a null there throws NullPointerException. toString
	 * prints a null string as the bare word null and a non-null one in double quotes.
	 */
	public String label = "";

	/**
	 * This and the next two script strings are compared by value in both comparison methods and
	 * are printed in toString just before the three action-set strings.
	 */
	public String initScript = "";

	public String commitScript = "";

	public String processOwnerScript = "";

	/**
	 * Compared by value in equals and equalsContent and printed quoted by toString.
	 */
	public String owner = "";

	public String title = "";

	public String description = "";

	public String processOwnerRole = "";

	/**
	 * Placed after processOwnerRole in toString, equals and equalsContent alike; both comparison
	 * methods check it by value.
	 */
	public String templateIdentifier = "";

	/**
	 * Created non-null by the constructor. equals compares it with its own equals. equalsContent
	 * looks only at its elements array, field by field. cloneStruct replaces it with
	 * dataset.cloneStruct(), and changeDefinitionIds writes the new process id into its
	 * definitionId. changeDefinitionIds is the only method here that tests it for null.
	 */
	public DataSetDefinitionStruct dataset;

	/**
	 * Raw bytes compared one by one in both comparison methods and printed as decimal numbers.
	 * cloneStruct does not reallocate this array, so after cloning the copy and the original point
	 * to the same array, and writing a byte through one is visible through the other.
	 */
	public byte[] formPath;

	/**
	 * Compared as a plain int by both comparison methods; no range is enforced here.
	 */
	public int state;

	/**
	 * equals compares activities by index, so order matters there. equalsContent pairs each
	 * activity with the first one on the other side that has the same posX and posY, so a
	 * reordered array can still compare equal by content.
	 */
	public ActivityDefinitionStruct[] activityDefinitions;

	/**
	 * In equalsContent, arrows are paired by their start point posX1/posY1, and the end point
	 * posX2/posY2 is then compared as an ordinary field.
	 */
	public ArrowDefinitionStruct[] arrowDefinitions;

	/**
	 * equalsContent pairs process timers by label and then compares description and timerData;
	 * equals compares them by index with their own equals.
	 */
	public ProcessTimerDefinitionStruct[] timerDefinitions;
	
	/**
	 * Compared by index in both comparison methods using the elements' own equals, so the same
	 * entries in a different order are unequal.
	 */
	public NameValueStruct[] customFields;

	/**
	 * The version fields, the version comment and creationTime take part in equals but not in
	 * equalsContent, so definitions that differ only in these values are still equal by content.
	 */
	public int majorVersion;

	public int minorVersion;

	public String parentVersion = "";

	public String versionComment = "";

	public long creationTime;

	/**
	 * Compared by value in both comparison methods, where it is checked after the lists of
	 * activities, arrows, timers and custom fields.
	 */
	public String organization = "";

	/**
	 * This and the next two action-set strings are compared by value in both comparison methods
	 * and printed right after the script fields in toString.
	 */
	public String initJavaActionSet = "";

	public String commitJavaActionSet = "";

	public String processOwnerJavaActionSet = "";

	/**
	 * Starts at 1 rather than 0; compared as an int by both comparison methods.
	 */
	public int sequenceId = 1;

	/**
	 * Not printed by toString and not compared by equals or equalsContent. cloneStruct carries it
	 * over through the field-by-field copy made by Object.clone.
	 */
	public long flags;

	/**
	 * equals compares these by index. equalsContent pairs process-level triggers by label, then
	 * compares id, typeId, processDefinitionId, activityDefinitionId, state, description,
	 * conditions, actions and hint. changeDefinitionIds gives each one a new id.
	 */
	public TriggerDefinitionStruct[] triggerDefinitions;

	/**
	 * Every array starts empty and the dataset starts as a fresh instance, so a new object can be
	 * compared, cloned and renumbered at once. Assigning null to any of these fields later makes
	 * those methods throw NullPointerException.
	 */
	public ProcessDefinitionStruct()
	{
		activityDefinitions = new ActivityDefinitionStruct[0];
		arrowDefinitions = new ArrowDefinitionStruct[0];
		timerDefinitions = new ProcessTimerDefinitionStruct[0];
		dataset = new DataSetDefinitionStruct();
		formPath = new byte[0];
		customFields = new NameValueStruct[0];
		triggerDefinitions = new TriggerDefinitionStruct[0];
	}

	/**
	 * Builds a multi-line dump in a fixed order, which is not declaration order: the action-set
	 * strings follow the scripts, and organization and sequenceId come just before the triggers.
	 * Each entry reads "type name=value" and ends with a comma and a newline, except the last.
	 * flags is left out. Nested structures appear through their own toString.
	 */
	public String toString() 
	{
		// The class name in the header is a literal, so it does not follow a rename or move of the
		// class.
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct {");
	    _ret.append("long processDefinitionId=")
	      .append(processDefinitionId)
	      .append(",\n");
	    _ret.append("long processTypeId=")
	      .append(processTypeId)
	      .append(",\n");
	    // The ternary yields a String, so a null label is appended as the four characters null,
	    // while an empty label prints as two double quotes. For example, label "Order" prints as
	    // java.lang.String label="Order", followed by a comma and newline.
	    _ret.append("java.lang.String label=")
	      .append((label != null ? new StringBuffer().append('\"').append(label).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String initScript=")
	      .append((initScript != null ? new StringBuffer().append('\"').append(initScript).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String commitScript=")
	      .append((commitScript != null ? new StringBuffer().append('\"').append(commitScript).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String processOwnerScript=")
	      .append((processOwnerScript != null ? new StringBuffer().append('\"').append(processOwnerScript).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String initJavaActionSet=")
	      .append((initJavaActionSet != null ? new StringBuffer().append('\"').append(initJavaActionSet).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String commitJavaActionSet=")
	      .append((commitJavaActionSet != null ? new StringBuffer().append('\"').append(commitJavaActionSet).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String processOwnerJavaActionSet=")
	      .append((processOwnerJavaActionSet != null ? new StringBuffer().append('\"').append(processOwnerJavaActionSet).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String owner=")
	      .append((owner != null ? new StringBuffer().append('\"').append(owner).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String title=")
	      .append((title != null ? new StringBuffer().append('\"').append(title).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String description=")
	      .append((description != null ? new StringBuffer().append('\"').append(description).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String processOwnerRole=")
	      .append((processOwnerRole != null ? new StringBuffer().append('\"').append(processOwnerRole).append('\"').toString() : null))
	      .append(",\n");
    _ret.append("java.lang.String templateIdentifier=")
      .append((templateIdentifier != null ? new StringBuffer().append('\"').append(templateIdentifier).append('\"').toString() : null))
      .append(",\n");
	    // The dataset is appended through its own toString, or as null when the reference is null.
	    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct dataset=")
	      .append(dataset)
	      .append(",\n");
	    // Arrays are printed between braces, elements separated by commas without spaces. Bytes
	    // are appended as decimal ints, so formPath {7, -1} prints as byte[] formPath={7,-1}.
	    _ret.append("byte[] formPath=")
	      .append((new StringBuffer("{")).toString());
	    if (formPath != null) 
	    {
	      // The comma goes after every element except the last, so a three-element array gives
	      // exactly two commas and an empty array gives {}.
	      for (int formPathIndex = 0; formPathIndex < formPath.length; formPathIndex++) 
	      {
	        _ret.append(formPath[formPathIndex]);
	        if (formPathIndex < (formPath.length - 1)) 
	        {
	          _ret.append(",");
	        }
	      }
	    } 
	    else 
	    {
	      // Reached only when formPath is null, so the text null ends up inside the braces and
	      // reads {null}.
	      _ret.append(formPath);
	    }
	    _ret.append("}")
	      .append(",\n");
	    _ret.append("int state=")
	      .append(state)
	      .append(",\n");
	    // Each activity is printed through its own toString, and a null element appears as null
	    // between the commas.
	    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct[] activityDefinitions=")
	      .append((new StringBuffer("{")).toString());
	    if (activityDefinitions != null) 
	    {
	      for (int activityIndex = 0; activityIndex < activityDefinitions.length; activityIndex++) 
	      {
	        _ret.append(activityDefinitions[activityIndex]);
	        if (activityIndex < (activityDefinitions.length - 1)) 
	        {
	          _ret.append(",");
	        }
	      }
	    } 
	    else 
	    {
	      _ret.append(activityDefinitions);
	    }
	    _ret.append("}")
	      .append(",\n");
	    // Same brace-and-comma layout as for activities, using each arrow's toString.
	    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct[] arrowDefinitions=")
	      .append((new StringBuffer("{")).toString());
	    if (arrowDefinitions != null) 
	    {
	      for (int arrowIndex = 0; arrowIndex < arrowDefinitions.length; arrowIndex++) 
	      {
	        _ret.append(arrowDefinitions[arrowIndex]);
	        if (arrowIndex < (arrowDefinitions.length - 1)) 
	        {
	          _ret.append(",");
	        }
	      }
	    } 
	    else 
	    {
	      _ret.append(arrowDefinitions);
	    }
	    _ret.append("}")
	      .append(",\n");
	    // Same layout for process timers; a null array prints as {null}.
	    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct[] timerDefinitions=")
	      .append((new StringBuffer("{")).toString());
	    if (timerDefinitions != null) 
	    {
	      for (int timerIndex = 0; timerIndex < timerDefinitions.length; timerIndex++) 
	      {
	        _ret.append(timerDefinitions[timerIndex]);
	        if (timerIndex < (timerDefinitions.length - 1)) 
	        {
	          _ret.append(",");
	        }
	      }
	    } 
	    else 
	    {
	      _ret.append(timerDefinitions);
	    }
	    _ret.append("}")
	      .append(",\n");
		// Custom fields use NameValueStruct's toString inside the same brace-and-comma layout.
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=")
		  .append((new StringBuffer("{")).toString());
		if (customFields != null) 
		{
		  for (int customFieldIndex = 0; customFieldIndex < customFields.length; customFieldIndex++) 
		  {
		    _ret.append(customFields[customFieldIndex]);
		    if (customFieldIndex < (customFields.length - 1)) 
		    {
		      _ret.append(",");
		    }
		  }
		} 
		else 
		{
		  _ret.append(customFields);
		}
		_ret.append("}")
		  .append(",\n");
	    // The version numbers and creationTime are printed as plain numbers, without quotes or
	    // formatting.
	    _ret.append("int majorVersion=")
	      .append(majorVersion)
	      .append(",\n");
	    _ret.append("int minorVersion=")
	      .append(minorVersion)
	      .append(",\n");
	    _ret.append("java.lang.String parentVersion=")
	      .append((parentVersion != null ? new StringBuffer().append('\"').append(parentVersion).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("java.lang.String versionComment=")
	      .append((versionComment != null ? new StringBuffer().append('\"').append(versionComment).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("long creationTime=")
	      .append(creationTime)
	      .append(",\n");
	    _ret.append("java.lang.String organization=")
	      .append((organization != null ? new StringBuffer().append('\"').append(organization).append('\"').toString() : null))
	      .append(",\n");
	    _ret.append("int sequenceId=")
	      .append(sequenceId)
	      .append(",\n");
	    // The trigger list is the final entry, so its closing brace has no trailing comma or
	    // newline.
	    _ret.append("com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct[] triggerDefinitions=")
	      .append((new StringBuffer("{")).toString());
	    if (triggerDefinitions != null) 
	    {
	      for (int triggerIndex = 0; triggerIndex < triggerDefinitions.length; triggerIndex++) 
	      {
	        _ret.append(triggerDefinitions[triggerIndex]);
	        if (triggerIndex < (triggerDefinitions.length - 1)) 
	        {
	          _ret.append(",");
	        }
	      }
	    } 
	    else 
	    {
	      _ret.append(triggerDefinitions);
	    }
	    _ret.append("}");
	    return _ret.toString();
	}

	/**
	 * Compares every field except flags, stopping at the first mismatch. Each nested if runs only
	 * when every earlier check succeeded, so res carries the outcome down the chain. Strings and
	 * nested structures match when both are null, or both are non-null and equal. Arrays must have
	 * equal lengths and matching elements at each index, so order matters. The arrays must be
	 * non-null on both sides, otherwise reading length throws NullPointerException.
	 */
	public boolean equals(Object o) 
	{
		// Same reference: equal without checking any field, which also avoids the loops below.
		if (this == o) 
	    {
	      return true;
	    }
	    if (o == null) 
	    {
	      return false;
	    }

	    // Because the class is final, instanceof accepts only this exact class; anything else
	    // reaches the final else and yields false.
	    if (o instanceof ProcessDefinitionStruct) 
	    {
	    	ProcessDefinitionStruct obj = (ProcessDefinitionStruct)o;
	      	// res starts from the id comparison; each later step overwrites it only while it is
	      	// still true, and the final return reports it.
	      	boolean res = (processDefinitionId == obj.processDefinitionId);
	      	if (res)
	      	{
	      		res = (processTypeId == obj.processTypeId);
	      		if (res)
	      		{
	      			// Null-aware string check: identical references, including two nulls, match;
	      			// otherwise both must be non-null and equal by value. For example, null
	      			// against "" is unequal, while "" against "" is equal.
	      			res = (label == obj.label) || ((label != null) && (obj.label != null) && (label.equals(obj.label)));
	      			if (res)
	      			{
	      				res = (initScript == obj.initScript) || ((initScript != null) && (obj.initScript != null) && (initScript.equals(obj.initScript)));
	      				if (res)
	      				{
	      					res = (commitScript == obj.commitScript) || ((commitScript != null) && (obj.commitScript != null) && (commitScript.equals(obj.commitScript)));
	      					if (res)
	      					{
	      						res = (processOwnerScript == obj.processOwnerScript) || ((processOwnerScript != null) && (obj.processOwnerScript != null) && (processOwnerScript.equals(obj.processOwnerScript)));
	      						if (res)
	      						{
	      							res = (initJavaActionSet == obj.initJavaActionSet) || ((initJavaActionSet != null) && (obj.initJavaActionSet != null) && (initJavaActionSet.equals(obj.initJavaActionSet)));
	      							if (res)
	      							{
	      								res = (commitJavaActionSet == obj.commitJavaActionSet) || ((commitJavaActionSet != null) && (obj.commitJavaActionSet != null) && (commitJavaActionSet.equals(obj.commitJavaActionSet)));
	      								if (res)
	      								{
	      									res = (processOwnerJavaActionSet == obj.processOwnerJavaActionSet) || ((processOwnerJavaActionSet != null) && (obj.processOwnerJavaActionSet != null) && (processOwnerJavaActionSet.equals(obj.processOwnerJavaActionSet)));
	      									if (res)
	      									{
	      										res = (owner == obj.owner) || ((owner != null) && (obj.owner != null) && (owner.equals(obj.owner)));
	      										if (res)
	      										{
	      											res = (title == obj.title) || ((title != null) && (obj.title != null) && (title.equals(obj.title)));
	      											if (res)
	      											{
	      												res = (description == obj.description) || ((description != null) && (obj.description != null) && (description.equals(obj.description)));
	      												if (res)
	      												{
	      													res = (processOwnerRole == obj.processOwnerRole) || ((processOwnerRole != null) && (obj.processOwnerRole != null) && (processOwnerRole.equals(obj.processOwnerRole)));
	      													if (res)
	      													{
													      		res = (templateIdentifier == obj.templateIdentifier) || ((templateIdentifier != null) && (obj.templateIdentifier != null) && (templateIdentifier.equals(obj.templateIdentifier)));
	      														if (res)
	      														{
	      															// The dataset is compared through its own equals,
	      															// unlike equalsContent, which inspects only its
	      															// elements.
	      															res = (dataset == obj.dataset) || ((dataset != null) && (obj.dataset != null) && (dataset.equals(obj.dataset)));
	      															if (res)
	      															{
	      																// Reads both lengths directly, so a null formPath on
	      																// either side throws NullPointerException instead of
	      																// returning false.
	      																res = (formPath.length == obj.formPath.length);
	      																if (res)
	      																{
	      																	// res is part of the loop condition, so the loop
	      																	// stops at the first differing byte. For {1,2,3}
	      																	// against {1,9,3}, it stops after index 1 with res
	      																	// false.
	      																	for (int formPathIndex = 0; res && (formPathIndex < formPath.length); formPathIndex++)
	      																	{
	      																		res = (formPath[formPathIndex] == obj.formPath[formPathIndex]);
	      																	}
	      																}
	      																if (res)
	      																{
	      																	res = (state == obj.state);
	      																	if (res)
	      																	{
	      																		// Activities are compared position by position with
	      																		// their own equals, allowing null elements at the
	      																		// same index. Two arrays holding the same activities
	      																		// in a different order are unequal here.
	      																		res = (activityDefinitions.length == obj.activityDefinitions.length);
	      																		if (res)
	      																		{
	      																			for (int activityIndex = 0; res && (activityIndex < activityDefinitions.length); activityIndex++)
	      																			{
	      																				res = ((activityDefinitions[activityIndex] == obj.activityDefinitions[activityIndex]) || ((activityDefinitions[activityIndex] != null) && (obj.activityDefinitions[activityIndex] != null) && (activityDefinitions[activityIndex].equals(obj.activityDefinitions[activityIndex]))));
	      																			}
	      																		}
	      																		if (res)
	      																		{
	      																			// Arrows and then process timers follow the same
	      																			// pattern: equal lengths, then a null-aware element
	      																			// equals at each index.
	      																			res = (arrowDefinitions.length == obj.arrowDefinitions.length);
	      																			if (res)
	      																			{
	      																				for (int arrowIndex = 0; res && (arrowIndex < arrowDefinitions.length); arrowIndex++)
	      																				{
	      																					res = ((arrowDefinitions[arrowIndex] == obj.arrowDefinitions[arrowIndex]) || ((arrowDefinitions[arrowIndex] != null) && (obj.arrowDefinitions[arrowIndex] != null) && (arrowDefinitions[arrowIndex].equals(obj.arrowDefinitions[arrowIndex]))));
	      																				}
	      																			}
	      																			if (res)
	      																			{
	      																				res = (timerDefinitions.length == obj.timerDefinitions.length);
	      																				if (res)
	      																				{
	      																					for (int timerIndex = 0; res && (timerIndex < timerDefinitions.length); timerIndex++)
	      																					{
	      																						res = ((timerDefinitions[timerIndex] == obj.timerDefinitions[timerIndex]) || ((timerDefinitions[timerIndex] != null) && (obj.timerDefinitions[timerIndex] != null) && (timerDefinitions[timerIndex].equals(obj.timerDefinitions[timerIndex]))));
	      																					}
	      																				}
	      																				if (res)
	      																				{
		      																				// Custom fields by index; a length difference skips
		      																				// the loop and leaves res false.
		      																				res = (customFields.length == obj.customFields.length);
		      																				if (res)
		      																				{
		      																					for (int customFieldIndex = 0; res && (customFieldIndex < customFields.length); customFieldIndex++)
		      																					{
		      																						res = ((customFields[customFieldIndex] == obj.customFields[customFieldIndex]) || ((customFields[customFieldIndex] != null) && (obj.customFields[customFieldIndex] != null) && (customFields[customFieldIndex].equals(obj.customFields[customFieldIndex]))));
		      																					}
		      																				}																							
	      																					if (res)
	      																					{
	      																						// Version numbers, parentVersion, versionComment and
	      																						// creationTime are compared here, which is what
	      																						// separates equals from equalsContent for otherwise
	      																						// identical definitions.
	      																						res = (majorVersion == obj.majorVersion);
	      																						if (res)
	      																						{
	      																							res = (minorVersion == obj.minorVersion);
	      																							if (res)
	      																							{
	      																								res = (parentVersion == obj.parentVersion) || ((parentVersion != null) && (obj.parentVersion != null) && (parentVersion.equals(obj.parentVersion)));
	      																								if (res)
	      																								{
	      																									res = (versionComment == obj.versionComment) || ((versionComment != null) && (obj.versionComment != null) && (versionComment.equals(obj.versionComment)));
	      																									if (res)
	      																									{
	      																										res = (creationTime == obj.creationTime);
	      																										if (res)
	      																										{
	      																											res = (organization == obj.organization) || ((organization != null) && (obj.organization != null) && (organization.equals(obj.organization)));
	      																											if (res)
	      																											{
	      																												res = (sequenceId == obj.sequenceId);
	      																												if (res)
	      																												{
	      																													// The last check, on triggers by index; its result
	      																													// is the method's result when everything before it
	      																													// matched.
	      																													res = (triggerDefinitions.length == obj.triggerDefinitions.length);
	      																													if (res)
	      																													{
	      																														for (int triggerIndex = 0; res && (triggerIndex < triggerDefinitions.length); triggerIndex++)
	      																														{
	      																															res = ((triggerDefinitions[triggerIndex] == obj.triggerDefinitions[triggerIndex]) || ((triggerDefinitions[triggerIndex] != null) && (obj.triggerDefinitions[triggerIndex] != null) && (triggerDefinitions[triggerIndex].equals(obj.triggerDefinitions[triggerIndex]))));
	      																														}
	      																													}
	      																												}
	      																											}
	      																										}
	      																									}
	      																								}
	      																							}
	      																						}
	      																					}
	      																				}
	      																			}
	      																		}
	      																	}
	      																}
	      															}
	      														}
	      													}
	      												}
	      											}
	      										}
	      									}
	      								}
	      							}
	      						}
	      					}
	      				}
	      			}
	      		}
	      	}
	      	return res;
		}
		else
		{
	      	return false;
		}
	}

	/**
	 * Decides whether two definitions describe the same content. It ignores the definition's own
	 * processDefinitionId, the version fields, creationTime and flags, and looks at the dataset
	 * only through its elements. Activities are paired by position, arrows by start point, and
	 * timers and triggers by label; custom fields are compared by index. Strings in nested
	 * structures are compared with equals without null tests, so they must be non-null on this
	 * side. It stops at the first mismatch, as equals does.
	 */
	public boolean equalsContent(final Object o) 
    {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // There is no instanceof test, so an argument of another type throws ClassCastException
        // instead of returning false.
        final ProcessDefinitionStruct obj = (ProcessDefinitionStruct)o;
        // The chain starts at processTypeId; processDefinitionId is deliberately not read anywhere
        // in this method.
        boolean res = (processTypeId == obj.processTypeId);
        if (res) {
            res = (label == obj.label || (label != null && obj.label != null && label.equals(obj.label)));
            if (res) {
                res = (initScript == obj.initScript || (initScript != null && obj.initScript != null && initScript.equals(obj.initScript)));
                if (res) {
                    res = (commitScript == obj.commitScript || (commitScript != null && obj.commitScript != null && commitScript.equals(obj.commitScript)));
                    if (res) {
                        res = (processOwnerScript == obj.processOwnerScript || (processOwnerScript != null && obj.processOwnerScript != null && processOwnerScript.equals(obj.processOwnerScript)));
                        if (res) {
                            res = (initJavaActionSet == obj.initJavaActionSet || (initJavaActionSet != null && obj.initJavaActionSet != null && initJavaActionSet.equals(obj.initJavaActionSet)));
                            if (res) {
                                res = (commitJavaActionSet == obj.commitJavaActionSet || (commitJavaActionSet != null && obj.commitJavaActionSet != null && commitJavaActionSet.equals(obj.commitJavaActionSet)));
                                if (res) {
                                    res = (processOwnerJavaActionSet == obj.processOwnerJavaActionSet || (processOwnerJavaActionSet != null && obj.processOwnerJavaActionSet != null && processOwnerJavaActionSet.equals(obj.processOwnerJavaActionSet)));
                                    if (res) {
                                        res = (owner == obj.owner || (owner != null && obj.owner != null && owner.equals(obj.owner)));
                                        if (res) {
                                            res = (title == obj.title || (title != null && obj.title != null && title.equals(obj.title)));
                                            if (res) {
                                                res = (description == obj.description || (description != null && obj.description != null && description.equals(obj.description)));
                                                if (res) {
                                                    res = (processOwnerRole == obj.processOwnerRole || (processOwnerRole != null && obj.processOwnerRole != null && processOwnerRole.equals(obj.processOwnerRole)));
                                                    if (res) {
                                                        res = (templateIdentifier == obj.templateIdentifier || (templateIdentifier != null && obj.templateIdentifier != null && templateIdentifier.equals(obj.templateIdentifier)));
                                                        if (res) {
                                                            // formPath bytes are compared in index order, as in
                                                            // equals.
                                                            res = (formPath.length == obj.formPath.length);
                                                            if (res) {
                                                                for (int formPathIndex = 0; res && (formPathIndex < formPath.length); ++formPathIndex) {
                                                                    res = (formPath[formPathIndex] == obj.formPath[formPathIndex]);
                                                                }
                                                            }
                                                            if (res) {
                                                                res = (state == obj.state);
                                                                if (res) {
                                                                    // The dataset is compared only through elements,
                                                                    // index by index. name, value, cubeNames and
                                                                    // aggregates use equals, while type, isDimension and
                                                                    // isMeasure use ==. Other dataset fields, such as
                                                                    // the definitionId that changeDefinitionIds
                                                                    // rewrites, take no part, so a renumbered copy can
                                                                    // still match.
                                                                    res = (dataset.elements.length == obj.dataset.elements.length);
                                                                    if (res) {
                                                                        for (int z = 0; res && (z < dataset.elements.length); ++z) {
                                                                            res = (dataset.elements[z].name.equals(obj.dataset.elements[z].name) &&
                                                                                   dataset.elements[z].type == obj.dataset.elements[z].type &&
                                                                                   dataset.elements[z].value.equals(obj.dataset.elements[z].value) &&
                                                                                   dataset.elements[z].cubeNames.equals(obj.dataset.elements[z].cubeNames) &&
                                                                                   dataset.elements[z].aggregates.equals(obj.dataset.elements[z].aggregates) &&
                                                                                   dataset.elements[z].isDimension == obj.dataset.elements[z].isDimension &&
                                                                                   dataset.elements[z].isMeasure == obj.dataset.elements[z].isMeasure);
                                                                        }
                                                                    }
                                                                    if (res) {
                                                                        res = (activityDefinitions.length == obj.activityDefinitions.length);
                                                                        if (res) {
                                                                            // The res in the for condition ends the scan as soon
                                                                            // as one activity fails to match. The inner while
                                                                            // looks for the first activity on the other side
                                                                            // with the same posX and posY. It compares only that
                                                                            // one and then breaks, whether or not the fields
                                                                            // matched.
                                                                            for (int x = 0; res && x < activityDefinitions.length; ++x) {
                                                                                int y = 0;
                                                                                while (y < obj.activityDefinitions.length) {
                                                                                    if (activityDefinitions[x].posX == obj.activityDefinitions[y].posX && activityDefinitions[x].posY == obj.activityDefinitions[y].posY) {
                                                                                        // Compares the type id, role, scripts, action sets,
                                                                                        // label, description, subprocess name and URI by
                                                                                        // value, plus the formPath and privateData lengths.
                                                                                        // activityDefinitionId and processDefinitionId are
                                                                                        // not compared. The byte contents, timers, dataset
                                                                                        // and triggers are examined below only when all of
                                                                                        // these match.
                                                                                        res = (activityDefinitions[x].activityTypeId == obj.activityDefinitions[y].activityTypeId &&
                                                                                               activityDefinitions[x].role.equals(obj.activityDefinitions[y].role) &&
                                                                                               activityDefinitions[x].roleScript.equals(obj.activityDefinitions[y].roleScript) &&
                                                                                               activityDefinitions[x].bodyScript.equals(obj.activityDefinitions[y].bodyScript) &&
                                                                                               activityDefinitions[x].epilogueScript.equals(obj.activityDefinitions[y].epilogueScript) &&
                                                                                               activityDefinitions[x].workAssignmentScript.equals(obj.activityDefinitions[y].workAssignmentScript) &&
                                                                                               activityDefinitions[x].roleJavaActionSet.equals(obj.activityDefinitions[y].roleJavaActionSet) &&
                                                                                               activityDefinitions[x].bodyJavaActionSet.equals(obj.activityDefinitions[y].bodyJavaActionSet) &&
                                                                                               activityDefinitions[x].epilogueJavaActionSet.equals(obj.activityDefinitions[y].epilogueJavaActionSet) &&
                                                                                               activityDefinitions[x].workAssignmentJavaActionSet.equals(obj.activityDefinitions[y].workAssignmentJavaActionSet) &&
                                                                                               activityDefinitions[x].label.equals(obj.activityDefinitions[y].label) &&
                                                                                               activityDefinitions[x].formPath.length == obj.activityDefinitions[y].formPath.length &&
                                                                                               activityDefinitions[x].privateData.length == obj.activityDefinitions[y].privateData.length &&
                                                                                               activityDefinitions[x].subProcessDefinitionName.equals(obj.activityDefinitions[y].subProcessDefinitionName) &&
                                                                                               activityDefinitions[x].description.equals(obj.activityDefinitions[y].description) &&
                                                                                               activityDefinitions[x].subProcessDefinitionURI.equals(obj.activityDefinitions[y].subProcessDefinitionURI));
                                                                                        if (res) {
                                                                                            res = (activityDefinitions[x].formPath.length == obj.activityDefinitions[y].formPath.length);
                                                                                            if (res) {
                                                                                                // formPath and then privateData are compared byte by
                                                                                                // byte, stopping at the first difference.
                                                                                                for (int z = 0; res && z < activityDefinitions[x].formPath.length; ++z) {
                                                                                                    res = (activityDefinitions[x].formPath[z] == obj.activityDefinitions[y].formPath[z]);
                                                                                                }
                                                                                            }
                                                                                            if (res) {
                                                                                                res = (activityDefinitions[x].privateData.length == obj.activityDefinitions[y].privateData.length);
                                                                                                if (res) {
                                                                                                    for (int z = 0; res && z < activityDefinitions[x].privateData.length; ++z) {
                                                                                                        res = (activityDefinitions[x].privateData[z] == obj.activityDefinitions[y].privateData[z]);
                                                                                                    }
                                                                                                }
                                                                                                if (res) {
                                                                                                    // Activity timers are compared by index, not by
                                                                                                    // label, using label, description and timerData.
                                                                                                    // Reordered activity timers therefore compare
                                                                                                    // unequal, unlike process timers.
                                                                                                    res = (activityDefinitions[x].timerDefinitions.length == obj.activityDefinitions[y].timerDefinitions.length);
                                                                                                    if (res) {
                                                                                                        for (int z = 0; res && z < activityDefinitions[x].timerDefinitions.length; ++z) {
                                                                                                            res = (activityDefinitions[x].timerDefinitions[z].label.equals(obj.activityDefinitions[y].timerDefinitions[z].label) &&
                                                                                                                   activityDefinitions[x].timerDefinitions[z].description.equals(obj.activityDefinitions[y].timerDefinitions[z].description) &&
                                                                                                                   activityDefinitions[x].timerDefinitions[z].timerData.equals(obj.activityDefinitions[y].timerDefinitions[z].timerData));
                                                                                                        }
                                                                                                    }
                                                                                                    if (res) {
                                                                                                        // The activity's dataset elements are compared with
                                                                                                        // the same per-field rules as the process dataset.
                                                                                                        res = (activityDefinitions[x].dataset.elements.length == obj.activityDefinitions[y].dataset.elements.length);
                                                                                                        if (res) {
                                                                                                            for (int z = 0; res && (z < activityDefinitions[x].dataset.elements.length); ++z) {
                                                                                                                res = (activityDefinitions[x].dataset.elements[z].name.equals(obj.activityDefinitions[y].dataset.elements[z].name) &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].type == obj.activityDefinitions[y].dataset.elements[z].type &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].value.equals(obj.activityDefinitions[y].dataset.elements[z].value) &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].cubeNames.equals(obj.activityDefinitions[y].dataset.elements[z].cubeNames) &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].aggregates.equals(obj.activityDefinitions[y].dataset.elements[z].aggregates) &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].isDimension == obj.activityDefinitions[y].dataset.elements[z].isDimension &&
                                                                                                                       activityDefinitions[x].dataset.elements[z].isMeasure == obj.activityDefinitions[y].dataset.elements[z].isMeasure);
                                                                                                            }
                                                                                                        }
                                                                                                        if (res) {
                                                                                                            res = (activityDefinitions[x].triggerDefinitions.length == obj.activityDefinitions[y].triggerDefinitions.length);
                                                                                                            if (res) {
                                                                                                                // Triggers are matched by label, independent of their order
                                                                                                                for (int v = 0; res && v < activityDefinitions[x].triggerDefinitions.length; ++v) {
                                                                                                                    // Each trigger on this side is copied with
                                                                                                                    // cloneStruct before it is read. If copying throws,
                                                                                                                    // the whole comparison is false and the trigger loop
                                                                                                                    // ends.
                                                                                                                    TriggerDefinitionStruct thisTDS = null;
                                                                                                                    try {
                                                                                                                        thisTDS = activityDefinitions[x].triggerDefinitions[v].cloneStruct();
                                                                                                                    } catch (Exception e) {
                                                                                                                        res = false;
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    int w;
                                                                                                                    // Scans the other activity's triggers, copying each
                                                                                                                    // candidate, until one has the same label. That
                                                                                                                    // first match alone decides res through the full
                                                                                                                    // field comparison, and the scan then stops. A copy
                                                                                                                    // failure here sets res false and breaks out early.
                                                                                                                    for (w = 0; w < obj.activityDefinitions[y].triggerDefinitions.length; ++w) {
                                                                                                                        TriggerDefinitionStruct objTDS = null;
                                                                                                                        try {
                                                                                                                            objTDS = obj.activityDefinitions[y].triggerDefinitions[w].cloneStruct();
                                                                                                                        } catch (Exception e) {
                                                                                                                            res = false;
                                                                                                                            break;
                                                                                                                        }
                                                                                                                        if (thisTDS.label.equals(objTDS.label)) {
                                                                                                                            res = (thisTDS.id == objTDS.id &&
                                                                                                                                   thisTDS.typeId == objTDS.typeId &&
                                                                                                                                   thisTDS.processDefinitionId == objTDS.processDefinitionId &&
                                                                                                                                   thisTDS.activityDefinitionId == objTDS.activityDefinitionId &&
                                                                                                                                   thisTDS.state == objTDS.state &&
                                                                                                                                   thisTDS.description.equals(objTDS.description) &&
                                                                                                                                   thisTDS.conditions.equals(objTDS.conditions) &&
                                                                                                                                   thisTDS.actions.equals(objTDS.actions) &&
                                                                                                                                   thisTDS.hint.equals(objTDS.hint));
                                                                                                                            break;
                                                                                                                        }
                                                                                                                    }
                                                                                                                    // The counts were checked equal, so w reaching the
                                                                                                                    // other side's count means no trigger with this
                                                                                                                    // label exists there, and the comparison fails. For
                                                                                                                    // example, labels [A,B] against [B,A] pair up, while
                                                                                                                    // [A,B] against [B,C] stop at A with res false.
                                                                                                                    if (w == obj.activityDefinitions[y].triggerDefinitions.length && v != activityDefinitions[x].triggerDefinitions.length) {
                                                                                                                        res = false;
                                                                                                                        break;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // Only the first activity at a matching position is
                                                                                        // considered, so later candidates at the same
                                                                                        // coordinates are never tried.
                                                                                        break;
                                                                                    } else {
                                                                                        ++y;
                                                                                    }
                                                                                }
                                                                                // With equal counts, y reaching the count means no
                                                                                // activity on the other side sits at this position.
                                                                                // Activities at (10,20) and (30,40) match ones at
                                                                                // (30,40) and (10,20), but (10,20) against only
                                                                                // (11,20) gives false.
                                                                                if (y == activityDefinitions.length && x != activityDefinitions.length) {
                                                                                    res = false;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        if (res) {
                                                                            // Arrows are paired by start point. The inner loop
                                                                            // is bounded by this side's arrow count, which
                                                                            // equals the other side's once the lengths have been
                                                                            // checked.
                                                                            res = (arrowDefinitions.length == obj.arrowDefinitions.length);
                                                                            if (res) {
                                                                                for (int x = 0; res && x < arrowDefinitions.length; ++x) {
                                                                                    int y;
                                                                                    for (y = 0; y < arrowDefinitions.length; ++y) {
                                                                                        if (arrowDefinitions[x].posX1 == obj.arrowDefinitions[y].posX1 && arrowDefinitions[x].posY1 == obj.arrowDefinitions[y].posY1) {
                                                                                            // Besides type id, scripts, timer spec, description,
                                                                                            // event and label, the end point must also match. So
                                                                                            // two arrows that share a start but lead to
                                                                                            // different ends make the result false.
                                                                                            res = (arrowDefinitions[x].arrowTypeId == obj.arrowDefinitions[y].arrowTypeId &&
                                                                                                   arrowDefinitions[x].viewerScript.equals(obj.arrowDefinitions[y].viewerScript) &&
                                                                                                   arrowDefinitions[x].serverScript.equals(obj.arrowDefinitions[y].serverScript) &&
                                                                                                   arrowDefinitions[x].timerSpec.equals(obj.arrowDefinitions[y].timerSpec) &&
                                                                                                   arrowDefinitions[x].description.equals(obj.arrowDefinitions[y].description) &&
                                                                                                   arrowDefinitions[x].event.equals(obj.arrowDefinitions[y].event) &&
                                                                                                   arrowDefinitions[x].label.equals(obj.arrowDefinitions[y].label) &&
                                                                                                   arrowDefinitions[x].posX2 == obj.arrowDefinitions[y].posX2 && arrowDefinitions[x].posY2 == obj.arrowDefinitions[y].posY2);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    // y reaching the arrow count means no arrow on the
                                                                                    // other side starts at the same point, which ends
                                                                                    // the comparison with false.
                                                                                    if (y == arrowDefinitions.length && x != arrowDefinitions.length) {
                                                                                        res = false;
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            if (res) {
                                                                                // Process timers are paired by label, and for the
                                                                                // first match description and timerData must be
                                                                                // equal. A missing label gives false through the
                                                                                // check below.
                                                                                res = (timerDefinitions.length == obj.timerDefinitions.length);
                                                                                if (res) {
                                                                                    for (int x = 0; res && x < timerDefinitions.length; ++x) {
                                                                                        int y;
                                                                                        for (y = 0; y < timerDefinitions.length; ++y) {
                                                                                            if (timerDefinitions[x].label.equals(obj.timerDefinitions[y].label)) {
                                                                                                res = (timerDefinitions[x].description.equals(obj.timerDefinitions[y].description) &&
                                                                                                       timerDefinitions[x].timerData.equals(obj.timerDefinitions[y].timerData));
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (y == timerDefinitions.length && x != timerDefinitions.length) {
                                                                                            res = false;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (res) {
                                                                                    // Unlike the lists above, custom fields are compared
                                                                                    // by index with a null-aware equals, so the same
                                                                                    // fields in another order make the result false.
                                                                                    res = (customFields.length == obj.customFields.length);
                                                                                    if (res) {
                                                                                        int customFieldIndex = 0;
                                                                                        while (res && customFieldIndex < customFields.length) {
                                                                                            res = (customFields[customFieldIndex] == obj.customFields[customFieldIndex] || (customFields[customFieldIndex] != null && obj.customFields[customFieldIndex] != null && customFields[customFieldIndex].equals(obj.customFields[customFieldIndex])));
                                                                                            ++customFieldIndex;
                                                                                        }
                                                                                    }
                                                                                    if (res) {
                                                                                        res = (organization == obj.organization || (organization != null && obj.organization != null && organization.equals(obj.organization)));
                                                                                        if (res) {
                                                                                            res = (sequenceId == obj.sequenceId);
                                                                                            if (res) {
                                                                                                // Process-level triggers are paired by label. The
                                                                                                // matched pair must agree on id, type, owning
                                                                                                // process and activity ids, state and all text
                                                                                                // fields. So triggers that have been renumbered by
                                                                                                // changeDefinitionIds no longer match the original.
                                                                                                res = (triggerDefinitions.length == obj.triggerDefinitions.length);
                                                                                                if (res) {
                                                                                                    // Triggers are matched by label, independent of their order
                                                                                                    for (int x = 0; res && x < triggerDefinitions.length; ++x) {
                                                                                                        int y;
                                                                                                        for (y = 0; y < obj.triggerDefinitions.length; ++y) {
                                                                                                            if (triggerDefinitions[x].label.equals(obj.triggerDefinitions[y].label)) {
                                                                                                                res = (triggerDefinitions[x].id == obj.triggerDefinitions[y].id &&
                                                                                                                       triggerDefinitions[x].typeId == obj.triggerDefinitions[y].typeId &&
                                                                                                                       triggerDefinitions[x].processDefinitionId == obj.triggerDefinitions[y].processDefinitionId &&
                                                                                                                       triggerDefinitions[x].activityDefinitionId == obj.triggerDefinitions[y].activityDefinitionId &&
                                                                                                                       triggerDefinitions[x].state == obj.triggerDefinitions[y].state &&
                                                                                                                       triggerDefinitions[x].description.equals(obj.triggerDefinitions[y].description) &&
                                                                                                                       triggerDefinitions[x].conditions.equals(obj.triggerDefinitions[y].conditions) &&
                                                                                                                       triggerDefinitions[x].actions.equals(obj.triggerDefinitions[y].actions) &&
                                                                                                                       triggerDefinitions[x].hint.equals(obj.triggerDefinitions[y].hint));
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                        // y reaching the trigger count means no trigger on
                                                                                                        // the other side carries this label, so res becomes
                                                                                                        // false and the loop ends.
                                                                                                        if (y == triggerDefinitions.length && x != triggerDefinitions.length) {
                                                                                                            res = false;
                                                                                                            break;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Holds the outcome of the last check that ran; any earlier mismatch left it false and
        // skipped everything after it.
        return res;
    }

	/**
	 * Starts from Object.clone, which copies every field by reference. It then replaces the
	 * dataset and builds new arrays of the same length for activities, arrows, timers, custom
	 * fields and triggers, filled with each element's own cloneStruct. Strings and formPath stay
	 * shared with the original. A null array, element or dataset throws NullPointerException, and
	 * exceptions from nested cloneStruct calls propagate to the caller.
	 */
	public ProcessDefinitionStruct cloneStruct() throws Exception 
	{
		// The class implements Cloneable, so this shallow copy succeeds; the fields replaced below
		// are those that must not be shared.
		ProcessDefinitionStruct pds = (ProcessDefinitionStruct) super.clone();
		pds.dataset = dataset.cloneStruct();
		int len = activityDefinitions.length;
		// A new array is needed for each list: writing copies into the original's array would
		// overwrite the source object's elements as well.
		pds.activityDefinitions = new ActivityDefinitionStruct[len];
		for (int i=0; i<len; i++) {
			pds.activityDefinitions [i] = activityDefinitions [i].cloneStruct();
		}
		len = arrowDefinitions.length;
		pds.arrowDefinitions = new ArrowDefinitionStruct[len];
		for (int i=0; i<len; i++) {
			pds.arrowDefinitions [i] = arrowDefinitions [i].cloneStruct();
		}
		len = timerDefinitions.length;
		pds.timerDefinitions = new ProcessTimerDefinitionStruct[len];
		for (int i=0; i<len; i++) {
			pds.timerDefinitions [i] = timerDefinitions [i].cloneStruct();
		}
		// Each custom field is copied through NameValueStruct.cloneStruct, so edits to a copy's
		// name-value pairs do not reach the original.
		len = customFields.length;
		pds.customFields = new NameValueStruct[len];
		for (int i=0; i<len; i++) {
			pds.customFields [i] = customFields [i].cloneStruct();
		}
		len = triggerDefinitions.length;
		pds.triggerDefinitions = new TriggerDefinitionStruct[len];
		for (int i=0; i<len; i++) {
			pds.triggerDefinitions [i] = triggerDefinitions [i].cloneStruct();
		}
		return pds;
	}

	/**
	 * Renumbers this definition in place. Each id passed to ida.getNewId is replaced with its
	 * result, and parent ids in children are overwritten with the parent's new id. The process id
	 * is replaced first because everything below copies it. Loops run from last to first, so
	 * getNewId sees children in reverse array order. A null dataset is skipped, but null arrays or
	 * elements throw NullPointerException.
	 */
	public void changeDefinitionIds(IdAllocator ida) throws Exception 
	{
		ActivityDefinitionStruct act;
		ActivityTimerDefinitionStruct atds;
		ProcessTimerDefinitionStruct ptds;
		ArrowDefinitionStruct ads;
		TriggerDefinitionStruct tds;
		int i;
		int j;
		int k;
		// Must come before the loops, otherwise the children would receive the old process id.
		processDefinitionId = ida.getNewId (processDefinitionId);
		for (i=activityDefinitions.length-1; i>=0; i--) 
		{
			act = activityDefinitions [i];
			// The activity id is replaced before its timers and triggers read it, so they receive
			// the new activity id rather than the old one.
			act.activityDefinitionId = ida.getNewId (act.activityDefinitionId);
			act.processDefinitionId = processDefinitionId;
			for (j=act.timerDefinitions.length-1; j>=0; j--) 
			{
				atds = act.timerDefinitions [j];
				// Each activity timer gets its own new id and is then pointed at the activity's
				// new id.
				atds.timerDefinitionId = ida.getNewId (atds.timerDefinitionId);
				atds.activityDefinitionId = act.activityDefinitionId;
			}
			for (k=act.triggerDefinitions.length-1; k>=0; k--) 
			{
				tds = act.triggerDefinitions [k];
				// Activity-level triggers get a new id plus both the activity's and the process's
				// new ids.
				tds.id = ida.getNewId (tds.id);
				tds.activityDefinitionId = act.activityDefinitionId;
				tds.processDefinitionId = processDefinitionId;
			}
		}
		for (i=arrowDefinitions.length-1; i>=0; i--) 
		{
			ads = arrowDefinitions [i];
			ads.arrowDefinitionId = ida.getNewId (ads.arrowDefinitionId);
			ads.processDefinitionId = processDefinitionId;
			// Arrow endpoints are mapped again through getNewId from their stored old activity
			// ids, not looked up among the renumbered activities. They point at the renumbered
			// activities only if getNewId returns the same new id for the same old id.
			ads.srcActivityDefinitionId = ida.getNewId (ads.srcActivityDefinitionId);
			ads.targetActivityDefinitionId = ida.getNewId (ads.targetActivityDefinitionId);
		}
		for (i=timerDefinitions.length-1; i>=0; i--) 
		{
			ptds = timerDefinitions [i];
			ptds.timerDefinitionId = ida.getNewId (ptds.timerDefinitionId);
			ptds.processDefinitionId = processDefinitionId;
		}
		// Only the dataset gets a null check; its definitionId is set directly to the new process
		// id, without calling getNewId.
		if (dataset != null) 
		{
			dataset.definitionId = processDefinitionId;
		}
		for (i=triggerDefinitions.length-1; i>=0; i--) 
		{
			// Process-level triggers get a new id and the new process id; their
			// activityDefinitionId is left as it was.
			tds = triggerDefinitions [i];
			tds.id = ida.getNewId (tds.id);
			tds.processDefinitionId = processDefinitionId;
		}
	}
}
