/*
 * Pairs an Instruction with a slot number, which is handed to the superclass constructor.
 */
package com.talletec.waver;

class InstructionHolder extends android.support.v4.c.f{
	
	final Instruction instruction;

	InstructionHolder(Instruction instruction, int slotNumber) {
        super(slotNumber);
		this.instruction = instruction;
	}
}
