/*
 * Extends FollowUpItem with two enums that map integer codes to a fax item type and to a fax
 * state. Each enum converts a code back through fromInteger and raises a checked exception on an
 * unknown code.
 */
package com.belvonor.FaX;

//--------------------------------------------------------------------------------
//class FaxFollowUpItem
//
public  class  FaxFollowUpItem extends FollowUpItem {

    /**
     * The codes are not contiguous: only 0, 1 and 4 are valid, so 2 and 3 are rejected.
     */
    public enum Type {
    	Simple(0),
    	MultiRecipient(1),
        MultiRecipientChild(4);

        private  final int value;
        Type(int value) { this.value = value; }
        public final int getValue() { return value; }
        
        /**
         * Example: fromInteger(4) returns MultiRecipientChild, while fromInteger(2) falls through
         * the switch and throws InvalidTypeException.
         */
        public static Type fromInteger(int value) throws FaxFollowUpItem.InvalidTypeException {
			switch(value) {
				case 0 : return Simple;
				case 1 : return MultiRecipient;
				case 4 : return MultiRecipientChild;
			}
			throw new FaxFollowUpItem.InvalidTypeException();
        }
    }
    public static class InvalidTypeException extends Exception {
    	private static final long serialVersionUID = 1L;
    }

    public enum State {
    	Pending(0),
    	Faxing(1),
    	Urgent(2),
    	Rejected(3),
    	Filing(4),
    	AMR(5),
    	Sent(6),
    	Delected(7),
    	Edited(8),
    	Unknown(9);
    

        private  final int value;
        State(int value) { this.value = value; }
        public final int getValue() { return value; }
        
        /**
         * Codes 0 to 9 map one to one onto the constants in declaration order. A value of 10, or
         * any negative value, throws InvalidStateException.
         */
        public static State fromInteger(int value) throws InvalidStateException {
			switch(value) {
				case 0 : return Pending;
				case 1 : return Faxing;
				case 2 : return Urgent;
				case 3 : return Rejected;
				case 4 : return Filing;
				case 5 : return AMR;
				case 6 : return Sent;
				case 7 : return Delected;
				case 8 : return Edited;
				case 9 : return Unknown;
			}
			throw new InvalidStateException();
        }
    }
    public static class InvalidStateException extends Exception {
    	private static final long serialVersionUID = 2L;
    }

}
//--------------------------------------------------------------------------------
//End of class FaxFollowUpItem
