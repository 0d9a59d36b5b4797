package com.mirero.ecloud.controller;

/**
 * Controller of the robot assistant's knowledge menu in the chat with a robot. ChatActivity keeps
 * a field of this type but builds and uses the menu itself (its RobotItemMenu list); nothing is
 * asked of the controller.
 */
public class RobotMenuController {
}
