/**
 * Turns a program counter's position into explanatory text and writes it to the given Message.
 * setCommentary(ProgramCounter) checks its cases in order: a missing counter or block reports the
 * program done, then the block's start test, its end test, then substep zero as a starting
 * instruction, and otherwise a numbered step. Each case replaces the whole message with a heading
 * plus the detailed descriptor of the code at the counter's offset. The NumberedString overload
 * replaces the message only when neither flag is set; otherwise it prepends, appends, or with both
 * flags does both. setStartAssignment picks its explanation by whether substep is zero.
 */
public class Commentary {
	private Message message;
	private JSController jsController;

	public Commentary(Message message, JSController jsController) {
		this.message = message;
		this.jsController = jsController;
	}

	// Returns null (not "") when the counter has no block.
	private String getDescriptor(ProgramCounter pc) {
		if (pc == null) {return "";}

		if (pc.block == null) {return null;}
		JavaSimulationCode code = pc.block.getCode(pc.getOffset());
		if (code == null) {return "";}
		return code.detailedDescriptor();
	}

	public void setCommentary(NumberedString numString) {

		if (numString == null) return;

		if (!numString.before && !numString.after)
			message.setMessage(numString.str);

		if (numString.before)
			message.prepend(numString.str);

		if (numString.after)
			message.append(numString.str);

	}
	public void setCommentaryNull() {
		message.setMessage("   Program is Done  \n\n");
	}
	public void clearCommentary() {
		message.setMessage(" ");
	}

	public void setCommentary(ProgramCounter pc) {
		if (pc == null || pc.block == null) {
			message.setMessage("   Program is Done   \n\n");
		} else if (pc.block.isStartBlock(pc.getOffset())) {
			setStartBlock(pc);
		} else if (pc.block.isEndBlock(pc.getOffset())) {
			setEndBlock(pc);
		} else if (pc.substep == 0) {
			message.setMessage("Starting instruction:\n" + getDescriptor(pc));
		} else {
			message.setMessage("Instruction Step " + pc.substep + ":\n" + getDescriptor(pc));
		}
	}

	public void setStartBlock(ProgramCounter pc) {
		message.setMessage("Starting a block\n" + getDescriptor(pc));
	}
	public void setEndBlock(ProgramCounter pc) {
		message.setMessage("End block\n" + getDescriptor(pc));
	}
	public void setStartAssignment(ProgramCounter pc) {
		String s = getDescriptor(pc) + "\n";
		if (pc.substep == 0) {
			s = s + "We are about to start an assignment statement\n"
				+ "First, the right hand side will be evaluated\n"
				+ "The value will be stored in the box to the\n"
				+ "right of the instruction\n"
				+ "Then the value will be stored in the variable\n";
		} else {
			s = s + "We have evaluated the right side of the assignment\n"
				+ "Now we need to store the value in the variable";
		}
		message.setMessage(s);
	}

	public void setStartReturn(ProgramCounter pc) {
		message.setMessage("We are about to return from a method\n" + getDescriptor(pc));
	}
}
