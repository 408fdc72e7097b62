#!/usr/bin/env python3
# Writes the phone server stand-in's seed data (stubs/phone-server/data): three users of domain
# evrizo.test and what the server keeps for them. Run from the repository root.
import json, os, struct, math
D = 'stubs/phone-server/data'
DOM = 'evrizo.test'

def put(path, doc):
    p = os.path.join(D, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'w') as f:
        json.dump(doc, f, indent=2)

people = {
    'alice': ('Alice', 'Adams', '+15550101', 'Sales'),
    'bob': ('Bob', 'Brown', '+15550102', 'Support'),
    'carol': ('Carol', 'Clark', '+15550103', 'Support'),
}
acts = {'alice': ('available', True), 'bob': ('meeting', False), 'carol': ('available', True)}

def presence(u):
    a, avail = acts[u]
    return {'activity': {'id': a, 'available': avail, 'expiration': 'never'}, 'available': avail, 'note': '',
            'role': 'office', 'activityAccess': 'WRITE', 'noteAccess': 'WRITE', 'roleAccess': 'WRITE',
            'futurePresenceAccess': 'WRITE', 'capabilities': ['MESSAGE', 'CALL', 'COLLABORATION']}

# a user as the directory holds them (info/d/id); a list item adds the list's own status. The server adds each
# contact's presence from its one record (info/d/id/presence) when it answers.
def contact(u):
    f, l, n, dept = people[u]
    return {'id': u + '@' + DOM, 'cid': u + '@' + DOM, 'firstname': f, 'lastname': l, 'preferredNumber': n,
            'incall': False, 'image': 0, 'vcard': 1, 'type': 'INTERNAL', 'collaboration': True, 'company': 'Evrizo Test'}

def vcard(u):
    f, l, n, dept = people[u]
    return {'Description': {'FN': f + ' ' + l, 'N': {'Given': f, 'Family': l},
            'EMAIL': {'value': u + '@' + DOM, 'type': 'internet'},
            'ORG': {'Orgname': 'Evrizo Test', 'Orgunit': dept},
            'ADR': {'Street': '1 Test Street', 'Locality': 'Testville', 'Pcode': '1000', 'Country': 'Testland'},
            'TEL': [{'value': n, 'type': [{'resource': 'http://www.w3.org/2001/vcard-rdf/3.0#work'},
                                          {'resource': 'http://www.w3.org/2001/vcard-rdf/3.0#voice'}]},
                    {'value': n.replace('+1555', '+1666'), 'type': [{'resource': 'http://www.w3.org/2001/vcard-rdf/3.0#cell'},
                                                                              {'resource': 'http://www.w3.org/2001/vcard-rdf/3.0#voice'}]}],
            'field': [{'id': 'field1', 'value': dept}]}}

# the domain's ACD groups, one record each for all its agents (each with its roles); the server counts the agents logged in and free
put('api/acd-attendant-group/%s.json' % DOM, {'acdAttendantGroups': {'groups': [
    {'id': 10, 'name': 'Support line', 'type': 'ACD', 'domain': DOM, 'isNightMode': False, 'statistic': {'numberOfCallsInQueue': 1},
     'agents': [{'id': o, 'firstName': people[o][0], 'lastName': people[o][1], 'skillLevel': 1, 'isLoggedIn': o != 'carol',
                 'roles': ([{'type': 'SUPERVISOR'}] if o == 'alice' else []) + [{'type': 'AGENT'}]} for o in people]}]}})

for u in people:
    put('api/contacts/list/%s/%s.json' % (DOM, u), {'contacts': {'contact': [dict(contact(o), inlist=True, contactStatus='') for o in people if o != u]}})
    put('api/contacts/info/%s/%s@%s.json' % (DOM, u, DOM), contact(u))
    put('api/contacts/info/%s/%s@%s/vcard.json' % (DOM, u, DOM), vcard(u))
    put('api/contacts/info/%s/%s@%s/presence.json' % (DOM, u, DOM), dict(presence(u), presence=presence(u)))
    put('api/personal_contacts/user/%s/%s.json' % (DOM, u), {'contacts': {'contact': []}})
    put('api/buddy_list/%s/%s.json' % (DOM, u), {'contacts': {'contact': []}})
    put('api/contacts/v1/info/%s/%s@%s/presence.json' % (DOM, u, DOM), {'presence': [
        {'presenceId': 'p-%s-1' % u, 'name': 'Team meeting', 'activity': 'meeting', 'role': 'office', 'note': 'Weekly',
         'dt-start': '2026-12-18T09:00:00Z', 'dt-end': '2026-12-18T10:00:00Z', 'priority': 1, 'modifiable': True,
         'source': 'INTERNAL', 'tzid': 'Europe/London'}]})
    put('api/user/line/%s/%s.json' % (DOM, u), {'lines': {'line': [
        {'groupId': 1, 'type': 'OFFICE_FIXED', 'name': 'Main number', 'number': '+15550100', 'active': True},
        {'groupId': 2, 'type': 'PRIVATE_MOBILE', 'name': 'My mobile', 'number': people[u][2], 'active': False}]}})
    put('api/user/line/%s/%s/status.json' % (DOM, u), {'groupId': 1, 'type': 'OFFICE_FIXED', 'name': 'Main number', 'number': '+15550100', 'active': True})
    put('api/mobile/voip/settings/%s.json' % u, {'pn-uri': '', 'disable-incoming-voip-call': False})
    put('api/user/distgroup/%s/%s/calllog.json' % (DOM, u), {'generatedAt': '2026-12-17T08:00:00Z', 'hintCount': 2,  # the app asks for jsonver=2: no wrapper, with counts
        'callCountAnswered': 1, 'callCountForwarded': 0, 'callCountMissed': 1,
        'callLogItem': [
            {'itemId': 901, 'groupId': 10, 'itemType': 'MISSED', 'startTime': '2026-12-17T07:55:00Z', 'callerNumber': '+15557000',
             'callDuration': 0, 'queueDuration': 30, 'callMetaData': 'Order 17', 'handledStatus': {'state': 'UNHANDLED'}},
            {'itemId': 902, 'groupId': 10, 'itemType': 'ANSWERED', 'startTime': '2026-12-17T07:40:00Z', 'callerNumber': '+15557001',
             'callDuration': 95, 'queueDuration': 5, 'agent': {'id': 'bob@' + DOM, 'name': 'Bob Brown', 'number': '+15550102'}}]})
    put('api/communicationlog/%s/%s.json' % (DOM, u), {'historyList': {'generatedAt': '2026-12-17T08:00:00Z', 'hintCount': '4',
        'historyItems': {'historyItem': [
            {'itemId': 4, 'itemType': 'INCOMING_CALL', 'isSeen': 'true', 'startTime': '2026-12-17T07:45:00Z', 'duration': '40',
             'remoteParty': {'number': '+15557000'}},
            {'itemId': 3, 'itemType': 'MISSED_CALL', 'isSeen': 'false', 'startTime': '2026-12-17T07:30:00Z', 'duration': '0',
             'remoteParty': {'number': '+15550102', 'displayName': 'Bob Brown', 'contactId': 'bob@' + DOM}},
            {'itemId': 2, 'itemType': 'VOICEMAIL', 'isSeen': 'false', 'startTime': '2026-12-17T07:00:00Z', 'duration': '3',
             'isPlayed': 'false', 'size': '24044', 'url': '${base}/api/media/voicemail-2',
             'click2CallUrl': '${base}/api/calls/%s/%s/callback?t=ticket-%s&destination=%%2B15550103' % (DOM, u, u),
             'remoteParty': {'number': '+15550103', 'displayName': 'Carol Clark', 'contactId': 'carol@' + DOM}},
            {'itemId': 1, 'itemType': 'OUTGOING_CALL', 'isSeen': 'true', 'startTime': '2026-12-16T15:00:00Z', 'duration': '62',
             'remoteParty': {'number': '+15550102', 'displayName': 'Bob Brown', 'contactId': 'bob@' + DOM}}]}}})

# a voicemail message: a short tone
sr = 8000; n = int(sr * 3)  # as long as the log item's duration
data = bytes(int(128 + 60 * math.sin(2 * math.pi * 440 * i / sr)) for i in range(n))
wav = b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, sr, sr, 1, 8) + b'data' + struct.pack('<I', n) + data
os.makedirs(os.path.join(D, 'api/media'), exist_ok=True)
open(os.path.join(D, 'api/media/voicemail-2.bin'), 'wb').write(wav)
open(os.path.join(D, 'api/media/voicemail-2.type'), 'w').write('audio/wav')
