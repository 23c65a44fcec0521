/*
 * A print follow-up item whose job states carry fixed integer codes, with a checked conversion
 * from a code back to its state.
 */
package com.belvonor.FaX;

public class PrintFollowUpItem extends FollowUpItem {
	public static class InvalidStateException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	public enum State {
		Unknown(0),
		Pending(1),
		Working(2),
		Starting(3),
		Printing(4),
		Ending(5),
		Rejected(6),
		Canceled(7);
		
		private int value;
		State(int value) {
		    this.value = value;
		}
		public final int getValue() {
			return value;
		}

		/**
		 * Maps a code to its state with an explicit switch, so 4 gives Printing. Any code outside
		 * 0 to 7 throws InvalidStateException rather than returning null.
		 */
		public static State fromInteger(int value) throws InvalidStateException {
			State state;
			switch(value){
				case 0:
					state = Unknown;
					break;
				case 1:
					state = Pending;
					break;
				case 2:
					state = Working;
					break;
				case 3:
					state = Starting;
					break;
				case 4:
					state = Printing;
					break;
				case 5:
					state = Ending;
					break;
				case 6:
					state = Rejected;
					break;
				case 7:
					state = Canceled;
					break;
				default: {
					throw new InvalidStateException();
				}
			}
			return state;
		}

	}
}
