/*
 * Models a distribution group parsed from JSON, with its counters, role names and agent list, and
 * moves it between Android components through Parcel. The group and its three nested DTO types
 * each write their fields in a fixed sequence in writeToParcel. Each reads them back in the same
 * sequence in a Parcel constructor reached through CREATOR. The group writes its statistics as a
 * nested parcelable and its roles and agents as typed lists. getSortedAgents orders the agent list
 * in place by lowercased display name through an inner comparator.
 */
package com.evrizo.mobile.android.groups;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistributionGroup implements Parcelable{
    private int groupId;
    private String groupName;
    private String groupType;
    private String domain;
    private boolean loggedIn;
    private boolean nightMode;
    /**
     * Starts as an empty statistics object with all counters zero, so getStatistic is non-null for
     * a newly built group; the parser replaces it only when the JSON has a statistic object.
     */
    private StatisticsDTO statistic = new StatisticsDTO();
    /**
     * Null until setRoles/setAgents or parcel reading; GroupJsonParser.parseGroup sets both to
     * lists, empty when the JSON has none.
     */
    private List<RoleDTO> roles;
    private List<AgentDTO> agents;

    public DistributionGroup() {
    }

    /**
     * Creates groups from a parcel
     */
    public static final Creator<DistributionGroup> CREATOR = new Creator<DistributionGroup>() {
        @Override
        public DistributionGroup createFromParcel(Parcel parcel) {
            return new DistributionGroup(parcel);
        }

        @Override
        public DistributionGroup[] newArray(int length) {
            return new DistributionGroup[length];
        }
    };

    /*********************************************************************************************************/
    /**
     * Class constructor specializing in parcel creation
     * <b>Note:</b> order of writing and reading data from parcel is very important
     * @param parcel serial with data
     */
    protected DistributionGroup(Parcel parcel) {
        // Reads must mirror writeToParcel exactly: an int, three strings, two bytes, the
        // statistics parcelable, then roles and agents; reordering or adding a field on one side
        // shifts every later read.
        groupId = parcel.readInt();
        groupName = parcel.readString();
        groupType = parcel.readString();
        domain = parcel.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        loggedIn = parcel.readByte() != 0;
        nightMode = parcel.readByte() != 0;
        // The StatisticsDTO class loader lets the parcel find that class's CREATOR; a null written
        // by writeParcelable reads back as null here.
        statistic = parcel.readParcelable(StatisticsDTO.class.getClassLoader());
        // createTypedArrayList returns an ArrayList, or null when a null list was written, so
        // roles and agents keep their null or non-null state across the parcel.
        roles = parcel.createTypedArrayList(RoleDTO.CREATOR);
        agents = parcel.createTypedArrayList(AgentDTO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Put collection parameters to the parcel
     * <b>Note:</b> order of writing and reading data from parcel is very important
     * @param parcel container for storage data
     * @param parcelFlag flags passed on when writing the statistics
     */
    @Override
    public void writeToParcel(Parcel parcel, int parcelFlag) {
        parcel.writeInt(groupId);
        parcel.writeString(groupName);
        parcel.writeString(groupType);
        parcel.writeString(domain);

        parcel.writeByte((byte) (loggedIn ? 1 : 0));
        parcel.writeByte((byte) (nightMode ? 1 : 0));

        // writeParcelable records the class name ahead of the fields, which readParcelable in the
        // constructor resolves through the class loader.
        parcel.writeParcelable(statistic, parcelFlag);

        parcel.writeTypedList(roles);
        parcel.writeTypedList(agents);
    }

    /*********************************************************************************************************/

    public int getId() {
        return groupId;
    }

    public void setId(int id) {
        this.groupId = id;
    }

    public String getName() {
        return groupName;
    }

    public void setName(String name) {
        this.groupName = name;
    }

    public void setType(String type) {
        this.groupType = type;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public StatisticsDTO getStatistic() {
        return statistic;
    }

    public void setStatistic(StatisticsDTO statistic) {
        this.statistic = statistic;
    }

    public List<RoleDTO> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleDTO> roles) {
        this.roles = roles;
    }

    public List<AgentDTO> getAgents() {
        return agents;
    }

    /**
     * Sorts the stored list itself rather than a copy, so the order persists and later getAgents
     * calls see it; a null list yields a new empty list that is not kept. Collections.sort is
     * stable, so agents with equal display names keep their relative order.
     */
    public List<AgentDTO> getSortedAgents() {
        if (agents == null) {
            return new ArrayList<>();
        }
        Collections.sort(agents, new AgentComparator());
        return agents;
    }

    public void setAgents(List<AgentDTO> agents) {
        this.agents = agents;
    }

    /**
     * Class-helper for sorting agents by alphabet
     */
    private class AgentComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator that casts both arguments to AgentDTO, so the list must hold only
            // AgentDTO elements.
            return compareByName((AgentDTO) o1, (AgentDTO) o2);
        }

        public int compareByName(AgentDTO a1, AgentDTO a2) {
            // Compares lowercased display names with String.compareTo, making the order
            // case-insensitive: 'Bob Stone' ('bob stone') sorts before 'carl Ames' ('carl ames').
            return a1.getDisplayName().compareTo(a2.getDisplayName());
        }
    }

    /**
     * Collection for parsing statistics from JSON
     */
    public static class StatisticsDTO implements Parcelable {
        /**
         * GroupJsonParser sets each count to -1 when it is missing from the JSON; a
         * default-constructed instance holds zeros.
         */
        private int loggedInAgents;
        private int freeAgents;
        private int callsInQueue;

        /**
         * Reads the three ints in the same order writeToParcel writes them.
         */
        protected StatisticsDTO(Parcel in) {
            loggedInAgents = in.readInt();
            freeAgents = in.readInt();
            callsInQueue = in.readInt();
        }
        public StatisticsDTO() {
        }

        public static final Creator<StatisticsDTO> CREATOR = new Creator<StatisticsDTO>() {
            @Override
            public StatisticsDTO createFromParcel(Parcel in) {
                return new StatisticsDTO(in);
            }

            @Override
            public StatisticsDTO[] newArray(int size) {
                return new StatisticsDTO[size];
            }
        };

        public int getLoggedInAgents() {
            return loggedInAgents;
        }

        public void setLoggedInAgents(int loggedInAgents) {
            this.loggedInAgents = loggedInAgents;
        }

        public int getFreeAgents() {
            return freeAgents;
        }

        public void setFreeAgents(int freeAgents) {
            this.freeAgents = freeAgents;
        }

        public int getCallsInQueue() {
            return callsInQueue;
        }

        public void setCallsInQueue(int callsInQueue) {
            this.callsInQueue = callsInQueue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(loggedInAgents);
            dest.writeInt(freeAgents);
            dest.writeInt(callsInQueue);
        }
    }

    /**
     * Collection for parsing roles from JSON
     */
    public static class RoleDTO implements Parcelable {
        /**
         * Taken from the role's 'type' key in JSON; DistributionGroupManager compares it
         * lowercased against 'supervisor' and 'agent'.
         */
        private String roleName;

        protected RoleDTO(Parcel in) {
            roleName = in.readString();
        }

        public RoleDTO() {
        }

        public static final Creator<RoleDTO> CREATOR = new Creator<RoleDTO>() {
            @Override
            public RoleDTO createFromParcel(Parcel in) {
                return new RoleDTO(in);
            }

            @Override
            public RoleDTO[] newArray(int size) {
                return new RoleDTO[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roleName);
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Collection for parsing agents from JSON
     */
    public static class AgentDTO implements Parcelable {
        private String agentId;
        private String firstName;
        private String lastName;
        private int skillLevel;
        private boolean loggedIn;

        public static final Creator<AgentDTO> CREATOR = new Creator<AgentDTO>() {
            @Override
            public AgentDTO createFromParcel(Parcel in) {
                return new AgentDTO(in);
            }

            @Override
            public AgentDTO[] newArray(int size) {
                return new AgentDTO[size];
            }
        };

        public AgentDTO() {
        }
        /**
         * Reads a three-string array, a one-element boolean array and an int, in the order
         * writeToParcel writes them. readStringArray and readBooleanArray fill arrays of a preset
         * length, so these sizes must match what was written.
         */
        public AgentDTO(Parcel in) {
            String[] stringData = new String[3];
            in.readStringArray(stringData);
            this.agentId = stringData[0];
            this.firstName = stringData[1];
            this.lastName = stringData[2];
            boolean[] booleanData = new boolean[1];
            in.readBooleanArray(booleanData);
            this.loggedIn = booleanData[0];
            this.skillLevel = in.readInt();

        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setSkillLevel(int skillLevel) {
            this.skillLevel = skillLevel;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        /**
         * Joins first and last name with a space and lowercases the result, skipping null or empty
         * parts: 'Ann' and 'Lee' give 'ann lee', only 'Lee' gives ' lee' with a leading space, and
         * both empty give ''. It never returns null, which the agent comparator relies on.
         */
        public String getDisplayName() {
            String name = "";

            if(!TextUtils.isEmpty(firstName)) {
                name += firstName;
            }
            if(!TextUtils.isEmpty(lastName)) {
                name += " " + lastName;
            }

            return name.toLowerCase();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here defines the layout read by AgentDTO(Parcel): the string array
            // first, then loggedIn, then skillLevel last.
            dest.writeStringArray(new String[] {this.agentId,
                    this.firstName,
                    this.lastName});
            dest.writeBooleanArray(new boolean[] {this.loggedIn});
            dest.writeInt(this.skillLevel);
        }
    }
}
